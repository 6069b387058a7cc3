/*
 * Runs one pool game screen: it builds the HUD, the two-player control bar, the table view with
 * its aim sprites, and the pause menu, game-over popup and two tutorial pages, then drives them
 * each frame and routes touches. Buttons are PoolBall nodes whose ballId matches a case in
 * onPocketed, so all button presses go through that one switch. onTick reads table.shotState
 * (phase, current player, scores, time) and round (the active BallDrawer) to choose between the
 * clear-table score flash, the game-over popup and normal play. setRound must be called before the
 * first tick or touch, because both read round without a null check.
 */
package com.brirenix.pool.scene;

import android.content.SharedPreferences;
import android.os.Handler;

import com.privalor.basket.Node;
import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.SizedGroup;
import com.privalor.basket.TouchInput;
import com.privalor.basket.TouchPointer;
import com.privalor.basket.TransformGroup;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.entity.Sprite;
import com.brirenix.pool.AdViewController;
import com.brirenix.pool.BodyCache;
import com.brirenix.pool.DigitDisplay;
import com.brirenix.pool.DigitFont;
import com.brirenix.pool.Main;
import com.brirenix.pool.PocketListener;
import com.brirenix.pool.PoolBall;
import com.brirenix.pool.R;
import com.brirenix.pool.ai.PoolRules;
import com.brirenix.pool.ai.ShotPlanner;
import com.brirenix.pool.ai.TimedRules;
import com.brirenix.pool.ball.BallDrawer;
import com.brirenix.pool.ball.BallRenderStateOff;
import com.brirenix.pool.ball.BallRenderStateOn;
import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.PocketedBall;
import com.brirenix.pool.ball.ShotSimulator;

public final class GameScene extends SizedGroup implements PocketListener {
	// aim state
	public float aimAngle;
	/**
	 * aimX and aimY are spin offsets: strike receives them along with power and aimAngle, the spin
	 * dot shows them scaled by 16 and spinAim shows them scaled by 100.
	 */
	public float aimX = 0.0f, aimY = 0.0f;
	public float power = 0.0f;
	/**
	 * Velocity-like components of the aim direction, each scaled by table.timeToNextHit;
	 * updateAimGuide uses them to place the aim-line target.
	 */
	private float aimVX = 0.0f, aimVY = 0.0f;
	/**
	 * onTouch binds the spin drag pointer only while this is -1.
	 */
	public int selectedIndex = -1;
	/**
	 * Set to +0.01 or -0.01 depending on which half of the bottom horizontal strip was touched.
	 */
	public float nudge = 0.0f;

	//effects
	private int scoreSlotIndex;
	
	// ui layer
	private Sprite headerBanner;
	/**
	 * lblPlayer1Sec shows whole minutes and lblPlayer2Min the leftover seconds (see onTick).
	 */
	private DigitDisplay lblPlayer1Sec, lblPlayer2Min, lblPlayer1Score;
	private TransformGroup grpHUD;

	// control layer
	private TransformGroup grpHiddenLeft, grpHiddenRight;
	private Texture[] ballIcons;
	private Sprite btnLeft, btnRight;
	private Sprite btnLeftActive, btnRightActive;
	private TransformGroup grpControl;
	private PoolBall menuButton;

	// main area
	public ShotSimulator table;
	private CloseButton closeButton;
	private CueSprite cueStick, cueBallInHand;
	private AimGuide aimLineEnd;
	private Sprite aimLine, aimCross, aimCrossX, aimSpinDot;
	public Sprite spinBg, spinAim;

	private TransformGroup grpScreen;

	// menu area
	private TransformGroup grpMenu;
	/**
	 * Pause menu buttons: ballId 2 resumes the game and ballId 3 posts ShowMenuTask.
	 */
	private PoolBall[] menuButtons;

	// game area
	private TransformGroup grpGame;
	/**
	 * Game-over popup buttons: ballId 4 starts a game with the current round and ballId 5 starts a
	 * new game.
	 */
	private PoolBall[] choiceButtons;
	private Sprite gameOverText, btnPop;
	private Sprite wordSolids, wordStrips, wordEight, word9Ball;
	/**
	 * Counts game-over popups; the wall ad is loaded only on the second one.
	 */
	private int timesPlayed = 0;

	// tutorial
	private Sprite tutPage1, tutPage2;
	private PoolBall btnHint;

	// game state
	BallDrawer round;
	/**
	 * Index of the header texture in use (0 hat0, 1 hatde, 2 hatja, anything else hatru);
	 * updateHighscoreTable compares it with the saved "TABLE" value.
	 */
	private int hatLogoIndex = 0;
	/**
	 * Created while the scene is constructed, so posted tasks run later on that thread's Looper
	 * instead of inside the current tick or touch.
	 */
	private Handler handler = new Handler();
	private boolean paused = false;
	/**
	 * A pending command code that onTick feeds to onPocketed and then clears to -1.
	 */
	int cmd = -1;
	/**
	 * While false, the next tick shows tutorial page 1 and sets this flag.
	 */
	public boolean tutorialShown = false;
	Main main;

	// flash
	private Sprite textSlot;
	private Texture[] slotTextures;

	/**
	 * Runs through the handler rather than immediately, so the menu task is not started in the
	 * middle of the tick that dispatched the command.
	 */
	private void handleMenuClick() {
		handler.post(new ShowMenuTask(this));
	}

	private void handleScoreButtonClick() {
		main.startGame(round);
		AdViewController.hideTopBanner();
	}

	private void handleMenuButtonClick() {
		AdViewController.hideTopBanner();
		main.startNewGame();
	}
	
	/**
	 * The high score is submitted only when TimedRules.cueBallInHand is false, which is also the
	 * case where the HUD shows a real clock.
	 */
	private void handleInitNewGame() {
		if(!TimedRules.cueBallInHand) {
			main.board.tryUpdateHighscore(table.shotState.scores[0]);
		}
		main.startNewGame();
	}

	private void handleHelpButtonClick() {
		grpScreen.setEnabled(false);
		tutPage1.setVisible(true);
	}

	private void handleRewardClick() {
		AdViewController.requestAd(table.shotState.scores[0]);
	}
	
	@Override
	public final void onPocketed(int c) {
		// Codes 1 to 6 match the ballId values set in the constructor; 7 and 11 can only arrive
		// through cmd or other callers. Any other code does nothing.
		switch(c) {
			case 1: openMenu(); break;
			case 2: closeMenu(); break;
			case 3: handleMenuClick(); break;
			case 4: handleScoreButtonClick(); break;
			case 5: handleMenuButtonClick(); break;
			case 6: handleHelpButtonClick(); break;
			case 7: handleRewardClick(); break;
			
			case 11: handleInitNewGame(); break;
		}
	}

	/**
	 * Field initializers run before this body, so btnHiddenLeft and btnHiddenRight are already
	 * built when they are added to grpControl below.
	 */
	public GameScene(Main main) {
		super(20);
		this.timesPlayed = 0;
		this.main = main;

		hatLogoIndex = 0;

		// Main panel
		headerBanner = new Sprite(BodyCache.get(R.drawable.hat0));
		addChild(headerBanner);

		grpHUD = new TransformGroup(5);
		addChild(grpHUD);

		// The glyph string includes '-' so the "--" text that onTick shows when there is no clock
		// can be drawn.
		DigitFont digits = new DigitFont(BodyCache.get(R.drawable.numbers0),
				"0123456789-");
		Sprite hourglass = new Sprite(BodyCache.get(R.drawable.sand));
		hourglass.setPosition(184, -208);
		grpHUD.addChild(hourglass);

		Sprite scoreIcon = new Sprite(BodyCache.get(R.drawable.score));
		scoreIcon.setPosition(-222, -204);
		grpHUD.addChild(scoreIcon);

		lblPlayer1Sec = new DigitDisplay("", digits, 2);
		lblPlayer1Sec.offsetX = -190;
		lblPlayer1Sec.offsetY = -226;
		grpHUD.addChild(lblPlayer1Sec);

		lblPlayer2Min = new DigitDisplay("", digits, 2);
		lblPlayer2Min.offsetX = -138;
		lblPlayer2Min.offsetY = -226;
		grpHUD.addChild(lblPlayer2Min);

		// A six-digit score counter; onTick moves it toward shotState.scores[0] a step at a time
		// rather than setting it directly.
		lblPlayer1Score = new DigitDisplay("", digits, 6);
		lblPlayer1Score.startCounting();
		lblPlayer1Score.alignment = 2;
		lblPlayer1Score.offsetX = 174;
		lblPlayer1Score.offsetY = -226;
		grpHUD.addChild(lblPlayer1Score);

		grpControl = new TransformGroup(12);
		addChild(grpControl);

		Sprite winsIcon = new Sprite(BodyCache.get(R.drawable.winsicon));
		winsIcon.setPosition(169, -208);
		grpControl.addChild(winsIcon);

		Sprite lostsIcon = new Sprite(BodyCache.get(R.drawable.lostsicon));
		lostsIcon.setPosition(-222, -208);
		grpControl.addChild(lostsIcon);

		// Index 0 and 1 are the left and right player icons for a player of colour 0, and index 2
		// is used for any other colour (see setRound).
		ballIcons = new Texture[] { BodyCache.get(R.drawable.ballel),
				BodyCache.get(R.drawable.ballat), BodyCache.get(R.drawable.ballunk) };
		btnLeft = new Sprite(ballIcons[0]);
		btnLeft.setPosition(-333, -207);
		btnRight = new Sprite(ballIcons[1]);
		btnRight.setPosition(280, -207);

		btnLeftActive = new Sprite(BodyCache.get(R.drawable.panelic));
		btnLeftActive.setPosition(-222, -208);
		btnRightActive = new Sprite(BodyCache.get(R.drawable.panelic2));
		btnRightActive.setPosition(169, -208);
		
		grpControl.addChild(btnLeft);
		grpControl.addChild(btnRight);
		grpControl.addChild(btnLeftActive);
		grpControl.addChild(btnRightActive);

		// The two rows of pocketed balls sit at y -208, next to the left and right player icons;
		// addPocketedBall spaces new icons from each row's origin.
		grpControl.addChild(btnHiddenLeft);
		grpHiddenLeft = new TransformGroup(20);
		grpHiddenLeft.translateX = -300;
		grpHiddenLeft.translateY = -208;
		grpControl.addChild(grpHiddenLeft);

		grpHiddenRight = new TransformGroup(20);
		grpHiddenRight.translateX = 246;
		grpHiddenRight.translateY = -208;
		grpControl.addChild(grpHiddenRight);
		grpControl.addChild(btnHiddenRight);

		// ballId 1 reaches onPocketed as openMenu; this button is added to the scene directly, so
		// disabling grpScreen does not hide it.
		menuButton = new PoolBall(BodyCache.get(R.drawable.menuicon));
		menuButton.setPosition(-27, -212);
		menuButton.ballId = 1;
		menuButton.listener = this;
		addChild(menuButton);

		grpScreen = new TransformGroup(20);
		addChild(grpScreen);

		// simulator
		table = new ShotSimulator(this);
		table.translateX = -27;
		table.translateY = 1;
		table.width = 669;
		table.height = 369;
		grpScreen.addChild(table);

		closeButton = new CloseButton(BodyCache.get(R.drawable.close), this);
		closeButton.setPosition(335.5f, 10.5f);
		grpScreen.addChild(closeButton);

		cueBallInHand = new CueSprite(BodyCache.get(R.drawable.cueballinhand), this);
		grpScreen.addChild(cueBallInHand);

		cueStick = new CueSprite(BodyCache.get(R.drawable.cue), this);
		grpScreen.addChild(cueStick);

		aimLineEnd = new AimGuide(BodyCache.get(R.drawable.crossend));
		aimLineEnd.setVisible(false);
		grpScreen.addChild(aimLineEnd);

		aimLine = new Sprite(BodyCache.get(R.drawable.crossspot));
		aimLine.setVisible(false);
		grpScreen.addChild(aimLine);

		aimCross = new Sprite(BodyCache.get(R.drawable.cross));
		aimCross.setVisible(false);
		grpScreen.addChild(aimCross);

		aimCrossX = new Sprite(BodyCache.get(R.drawable.crossx));
		aimCrossX.setVisible(false);
		grpScreen.addChild(aimCrossX);

		aimSpinDot = new Sprite(BodyCache.get(R.drawable.crossdot));
		aimSpinDot.setVisible(true);
		grpScreen.addChild(aimSpinDot);

		spinBg = new Sprite(BodyCache.get(R.drawable.spinbkg));
		spinBg.setVisible(false);
		grpScreen.addChild(spinBg);

		spinAim = new Sprite(BodyCache.get(R.drawable.spinaim));
		spinAim.setVisible(false);
		grpScreen.addChild(spinAim);

		// The flash texture is picked by scoreSlotIndex, so readTimeTier has to return 0, 1 or 2
		// to stay inside this array.
		slotTextures = new Texture[]{ BodyCache.get(R.drawable.txtread), BodyCache.get(R.drawable.txts), BodyCache.get(R.drawable.txtt)};
		textSlot = new Sprite(slotTextures[0]);
		textSlot.setVisible(false);
		addChild(textSlot);

		grpMenu = new TransformGroup(10);
		grpMenu.setEnabled(false);
		addChild(grpMenu);

		Sprite menuBkg = new Sprite(BodyCache.get(R.drawable.menubkg));
		menuBkg.setPosition(-26, -52);
		grpMenu.addChild(menuBkg);

		// The pause menu starts disabled; openMenu and closeMenu switch it together with
		// grpScreen, so only one of them takes input at a time.
		menuButtons = new PoolBall[2];
		menuButtons[0] = new PoolBall(BodyCache.get(R.drawable.brekb));
		menuButtons[0].ballId = 2;
		menuButtons[0].setPosition(-32, 40);
		menuButtons[1] = new PoolBall(BodyCache.get(R.drawable.menucanc));
		menuButtons[1].ballId = 3;
		menuButtons[1].setPosition(-32, 92);
		for (int i = 0; i < menuButtons.length; i++) {
			menuButtons[i].listener = this;
			menuButtons[i].pressedScale = 1.2f;
			menuButtons[i].hitScale = 1.5f;
			grpMenu.addChild(menuButtons[i]);
		}

		// popups
		grpGame = new TransformGroup(12);
		grpGame.setEnabled(false);
		addChild(grpGame);

		gameOverText = new Sprite(BodyCache.get(R.drawable.asd));
		gameOverText.setPosition(-32, -75);
		grpGame.addChild(gameOverText);

		wordSolids = new Sprite(BodyCache.get(R.drawable.wordsolids));
		wordSolids.setPosition(-32, -80);
		grpGame.addChild(wordSolids);
		wordSolids.setVisible(false);

		wordStrips = new Sprite(BodyCache.get(R.drawable.wordstripes));
		wordStrips.setPosition(-32, -80);
		grpGame.addChild(wordStrips);
		wordStrips.setVisible(false);

		wordEight = new Sprite(BodyCache.get(R.drawable.wordeightball));
		wordEight.setPosition(-32, -80);
		grpGame.addChild(wordEight);
		wordEight.setVisible(false);

		word9Ball = new Sprite(BodyCache.get(R.drawable.word9ball));
		word9Ball.setPosition(-32, -80);
		grpGame.addChild(word9Ball);
		word9Ball.setVisible(false);

		btnPop = new Sprite(BodyCache.get(R.drawable.pop));
		btnPop.setPosition(198, -90);
		grpGame.addChild(btnPop);

		// Both choice buttons use the same press and hit scales as the menu buttons.
		choiceButtons = new PoolBall[2];
		choiceButtons[0] = new PoolBall(BodyCache.get(R.drawable.choiceb));
		choiceButtons[0].ballId = 4;
		choiceButtons[1] = new PoolBall(BodyCache.get(R.drawable.menucanc));
		choiceButtons[1].ballId = 5;
		choiceButtons[0].setPosition(-32, 0);
		choiceButtons[1].setPosition(-32, 52);

		for (int i = 0; i < choiceButtons.length; i++) {
			choiceButtons[i].listener = this;
			choiceButtons[i].pressedScale = 1.2f;
			choiceButtons[i].hitScale = 1.5f;
			grpGame.addChild(choiceButtons[i]);
		}

		// tutorial
		tutPage1 = new Sprite(BodyCache.get(R.drawable.tutorpage1));
		tutPage1.setVisible(false);
		addChild(tutPage1);

		tutPage2 = new Sprite(BodyCache.get(R.drawable.tutorpage2));
		tutPage2.setVisible(false);
		addChild(tutPage2);

		// ballId 6 opens tutorial page 1 and disables grpScreen; touches then step through the
		// pages in onTouch.
		btnHint = new PoolBall(BodyCache.get(R.drawable.hint1));
		btnHint.ballId = 6;
		btnHint.listener = this;
		btnHint.pressedScale = 0.6f;
		btnHint.hitScale = 1.3f;
		btnHint.setPosition(332, -212);
		addChild(btnHint);
	}

	/**
	 * The size is stored before table.layout runs, presumably so the layout sees the new width and
	 * height.
	 */
	@Override
	public final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		table.layout();
	}

	// lines a pocketed ball up in the left or right side row
	public final void addPocketedBall(int side, BallSprite ball) {
		// Each icon in a row is placed 100 table units further along than the one before it,
		// leftward on the right side. With scaleX 0.5 the third left icon sits at 50 × 2 = 100 and
		// the third right icon at -100.
		float offset = 100.0f * table.scaleX;
		TransformGroup group;
		if (side == 0) {
			group = grpHiddenLeft;
		} else {
			group = grpHiddenRight;
			offset = -offset;
		}
		// The child count sets the slot, so reset must clear both rows for the next game to start
		// again at 0.
		float x = offset * group.getChildCount();
		PocketedBall icon = new PocketedBall(ball.index);
		icon.radius = ball.radius * table.scaleX;
		icon.offsetX = x;
		group.addChild(icon);
	}

	/**
	 * Fields used by onTick: elapsed times the score flash; cap and acc drive the popup wobble;
	 * blinkAlpha and blinkStep make the active-player highlight pulse.
	 */
	private long elapsed;
	private float cap = 0;
	private float acc = 5;
	private float blinkAlpha = 0, blinkStep = 1;

	@Override
	public final void onTick(long elapsedMillis) {

		// While the score flash is showing, this branch returns early. Pending cmd codes, the
		// first tutorial page and next-player recommendations then wait until the flash is gone.
		if (!isEnabled())
			return;

		if (textSlot.isEnabled()) {
			elapsed += elapsedMillis;

			// Timeline in ms: 0 to 1000 the text holds at the table centre at scale 1.2. From 1000
			// to 2000 it slides to the score label and shrinks. For example, elapsed 1500 gives
			// progress 0.5 and scale 0.7, and it ends at scale 0.2.
			if (elapsed < 2000) {
				long slotTimer = elapsed - 1000;
				if (slotTimer < 0)
					slotTimer = 0;
				float progress = slotTimer * 0.001f;
				float inv = 1.0f - progress;
				textSlot.setPosX(inv * table.translateX + progress
						* lblPlayer1Score.offsetX);
				textSlot.setPosY(inv * table.translateY + progress
						* (lblPlayer1Score.offsetY + 17));
				float scale = (1200 - slotTimer) * 0.001f;
				textSlot.setWidth(slotTextures[0].getWidth() * scale);
				textSlot.setHeight(slotTextures[0].getHeight() * scale);
			} else {
				// This runs on the first tick after 2000 ms: it applies the tier score once,
				// restarts the table and recentres the aim.
				if (scoreSlotIndex >= 0) {
					((TimedRules) round).addScore(table.shotState,
							scoreSlotIndex);
					scoreSlotIndex = -1;
					table.restart();
					aimAngle = 0.0f;
					aimY = 0.0f;
					aimX = 0.0f;
					updateAimGuide();
				}

				// The flash fades out during the third second; for example, elapsed 2500 gives
				// alpha 0.5, and from 3000 the text is hidden.
				float alpha = (3000 - elapsed) * 0.001f;
				if (alpha <= 0)
					textSlot.setVisible(false);
				else 
					textSlot.setAlpha(alpha);
			}

			// The counter moves by elapsedMillis + 7 per tick while it lags by more than 200, then
			// by elapsedMillis / 20 + 1. At 16 ms that is 23 a tick and then 1 a tick, and it
			// snaps down if it is ever above the target.
			int shotValue = table.shotState.scores[0];
			if (lblPlayer1Score.getValue() + 200 < shotValue)
				lblPlayer1Score.setValue(lblPlayer1Score.getValue()
						+ (int) elapsedMillis + 7);
			else if (lblPlayer1Score.getValue() < shotValue)
				lblPlayer1Score.setValue(lblPlayer1Score.getValue()
						+ (int) elapsedMillis / 20 + 1);
			else if (lblPlayer1Score.getValue() > shotValue)
				lblPlayer1Score.setValue(shotValue);

			return;
		}

		// Phase 4 is game over. The first tick fills in the popup and enables grpGame; the ticks
		// after that only animate btnPop.
		if (table.shotState.phase == 4) {
			if (grpGame.isEnabled()) {
				// btnPop starts at four times its size with alpha 0.25. Each ms adds 0.002 to
				// alpha and the size is the texture size divided by alpha, so it shrinks to normal
				// in about 375 ms.
				if(btnPop.isEnabled()) {
					float alpha = btnPop.getAlpha();
					if(alpha < 1.0f) {
						alpha += elapsedMillis * 0.002f;
						// At 0.95 the alpha snaps to 1 and the sound plays. From then on the alpha
						// < 1 test fails, so the sound plays once.
						if (alpha >= 0.95f) {
							SoundManager.playSound(5);
							alpha = 1.0f;
						}
						btnPop.setAlpha(alpha);
						Texture tex = btnPop.getTexture();
						btnPop.setWidth(tex.getWidth() / alpha);
						btnPop.setHeight(tex.getHeight() / alpha);
						cap = 0.0f;
						acc = 20.f;
					} else if(acc > 0.f) {
						cap += elapsedMillis * 2.5f;
						halfWidth = MathUtil.sin(cap * 1.5707964f) * acc;
						halfHeight = MathUtil.sin(cap) * acc;
						acc -= elapsedMillis * 0.02f;
						ShaderRenderer.forceUpdate = true; // tell gl2 to draw new frames
					} else {
						halfHeight = 0;
						halfWidth = 0;
					}
				}
			} else {
				// Only the second game over loads the wall ad; every other game over shows the
				// promote dialog.
				if (++timesPlayed == 2) {
					AdViewController.loadWallAdDelayed();
				} else {
					AdViewController.showPromoteDialogDelayed();
				}

				// When round has 2 frames the popup names a winner; otherwise it shows the
				// game-over text and a possible high score.
				if (round.getFrameCount() == 2) {
					gameOverText.setVisible(false);
					int winnerPlayerColor = round.getColor(table.shotState.winner);

					// When sideLimit is 2, winner 0 shows the eight-ball word and winner 1 the
					// nine-ball word. Otherwise the result is recorded on the board, keyed by a
					// side of 0 for 16 balls or 1 otherwise and by the planner mode, and the
					// winner's colour picks solids or stripes.
					if (ShotPlanner.sideLimit == 2) {
						wordSolids.setVisible(false);
						wordStrips.setVisible(false);
						wordEight.setVisible(table.shotState.winner == 0);
						word9Ball.setVisible(table.shotState.winner == 1);
					} else {
						int side = round.getBallCount() == 16 ? 0 : 1;
						int pocket = ((ShotPlanner) round).mode;

						if (winnerPlayerColor == 0) // solids
							main.board.recordWin(side, pocket);
						else 
							main.board.recordLoss(side, pocket);

						wordSolids.setVisible(winnerPlayerColor == 0);
						wordStrips.setVisible(winnerPlayerColor == 1);
						wordEight.setVisible(false);
						word9Ball.setVisible(false);
					}

					btnPop.setVisible(false);
				} else {
					wordSolids.setVisible(false);
					wordStrips.setVisible(false);
					gameOverText.setVisible(true);

					// The counter is advanced one more step here, and the full score is passed to
					// tryUpdateHighscore. btnPop only appears if the score is accepted.
					if(!PoolRules.cueBallInHand) {
						
						int shotValue = table.shotState.scores[0];
	
						if (lblPlayer1Score.getValue() + 200 < shotValue)
							lblPlayer1Score.setValue(lblPlayer1Score
									.getValue() + (int) elapsedMillis + 7);
						else if (lblPlayer1Score.getValue() < shotValue)
							lblPlayer1Score.setValue(lblPlayer1Score.getValue()
									+ (int) elapsedMillis / 20 + 1);
						else if (lblPlayer1Score.getValue() > shotValue)
							lblPlayer1Score.setValue(shotValue);
						
						boolean valid = main.board.tryUpdateHighscore(shotValue);
	
						btnPop.setVisible(valid);
						if (valid) {
							Texture t = btnPop.getTexture();
							btnPop.setWidth(t.getWidth() * 4);
							btnPop.setHeight(t.getHeight() * 4);
							btnPop.setAlpha(0.25f);
						}
					}
				}

				// Disabling grpScreen stops its ticks and input. Enabling grpGame means this setup
				// block does not run again on the next tick.
				grpScreen.setEnabled(false);
				grpGame.setEnabled(true);
			}
		} else if (!tutPage1.isEnabled() && !tutPage2.isEnabled() && !paused) {
			grpScreen.onTick(elapsedMillis);

			if (table.shotState.currentPlayer == 0) {
				btnLeftActive.setVisible(true);
				btnRightActive.setVisible(false);
			} else {
				btnLeftActive.setVisible(false);
				btnRightActive.setVisible(true);
			}

			// The active-player highlight pulses between alpha 0 and 1 at 0.002 per ms, so each
			// sweep takes 500 ms; blinkStep flips its sign at each end.
			float anim = blinkAlpha + blinkStep * elapsedMillis * 0.002f;
			if (anim < 0.0f) {
				blinkStep = 1.0f;
				anim = 0.0f;
			}
			if (anim > 1.0f) {
				blinkStep = -1.0f;
				anim = 1.0f;
			}
			btnLeftActive.setAlpha(anim);
			btnRightActive.setAlpha(anim);
			blinkAlpha = anim;
			
			// Phase 1 is aiming. In every other phase the cue and aim line are hidden, and phase 3
			// additionally shows the cue-ball placement cross.
			if (table.shotState.phase != 1) {
				if (table.shotState.phase == 3) {
					// For a player whose colour is 1, the table drives the aim through updateAim,
					// starting from aimAngle when it is not already aiming.
					if (round.getColor(table.shotState.currentPlayer) == 1) {
						if (!table.aiming)
							table.cueAngle = aimAngle;
						table.updateAim(elapsedMillis);
					}
					int cueball = 0;
					BallSprite sprite = table.balls[cueball];
					float spriteX = sprite.offsetX * table.scaleX + table.translateX;
					float spriteY = sprite.offsetY * table.scaleY + table.translateY;
					float radius = sprite.radius * table.scaleX;
		
					aimCross.setVisible(true);
					aimCross.setPosition(spriteX, spriteY);
					// The cross is five ball radii wide. aimCrossX appears whenever
					// round.containsPoint is false for the cue ball's current spot.
					aimCross.setSize(radius * 5, radius * 5);
					aimCrossX.setVisible(!round.containsPoint(table.balls,
							cueball, sprite.offsetX, sprite.offsetY));
					aimCrossX.setPosition(spriteX, spriteY);
				}

				// the cue is only shown while aiming
				cueStick.setVisible(false);
				cueBallInHand.setVisible(false);
				aimLineEnd.setVisible(false);
				aimLine.setVisible(false);
			} else {
				aimCross.setVisible(false);
				aimCrossX.setVisible(false);
	
				// In a one-frame round, an empty table is found by scanning from index 1, because
				// ball 0 is the cue ball. It starts the score flash once, since textSlot is
				// enabled from then on.
				if (round.getFrameCount() == 1) {
					int i = 1;
					for (; i < table.balls.length; i++) {
						if (table.balls[i].active)
							break;
					}
					if (i == table.balls.length && !textSlot.isEnabled()) { // table is empty
						scoreSlotIndex = TimedRules.readTimeTier(table.shotState);
						textSlot.setTexture(slotTextures[scoreSlotIndex]);
						textSlot.setPosX(table.translateX);
						textSlot.setPosY(table.translateY);
						textSlot.setVisible(true);
						textSlot.setAlpha(1);
						elapsed = 0;
						SoundManager.playSound(4);
					}
				}
	
				if (!aimLine.isEnabled())
					updateAimGuide();
				cueStick.setVisible(true);
				// The cue is drawn further back as power grows; for example, power 100 at scaleX 1
				// gives 47.15 + 10 = 57.15.
				float dist = (47.15f + 0.1f * power) * table.scaleX;
				cueStick.length = dist;
				cueBallInHand.length = dist;
				if (round.getColor(table.shotState.currentPlayer) == 1) {
					if (!table.aiming)
						table.cueAngle = aimAngle;
					table.updateAim(elapsedMillis);
					if (aimAngle != table.cueAngle) {
						aimAngle = table.cueAngle;
						updateAimGuide();
					}
					power = table.pullBack;
					aimX = 0;
					aimY = 0;
					
					// In phase 2, power and spin are forced back to zero after they are read from
					// the table.
					if (table.shotState.phase == 2) { 
						power = 0;
						aimX = 0;
						aimY = 0;
					}
				}
			}
	
			// The spin dot sits on the spin control at (-26.5, 214.5); onTouch tests the same area
			// with a 32-unit square.
			aimSpinDot.setPosition(-26.5f + aimX * 16, 214.5f + aimY * 16);
	
			// timeLeft is in ms. For example, 125000 ms gives 125 s, shown as 2 and 5.
			int time = table.shotState.timeLeft / 1000;
			if (TimedRules.cueBallInHand) {
				lblPlayer1Sec.setCustomText("--");
				lblPlayer2Min.setCustomText("--");
			} else {
				lblPlayer1Sec.setValue(time / 60);
				lblPlayer2Min.setValue(time % 60);
			}
	
			int shotValue = table.shotState.scores[0];
	
			if (lblPlayer1Score.getValue() + 200 < shotValue)
				lblPlayer1Score.setValue(lblPlayer1Score.getValue()
						+ (int) elapsedMillis + 7);
			else if (lblPlayer1Score.getValue() < shotValue)
				lblPlayer1Score.setValue(lblPlayer1Score.getValue()
						+ (int) elapsedMillis / 20 + 1);
			else if (lblPlayer1Score.getValue() > shotValue)
				lblPlayer1Score.setValue(shotValue);
	
		}
		
		// A queued command runs after the frame has been updated and is cleared, so it runs once.
		if (cmd >= 0) {
			onPocketed(cmd);
			cmd = -1;
		}

		// This runs on the first tick that gets past the flash and the early return.
		if (!tutorialShown) { // first time
			grpScreen.setEnabled(false);
			tutPage1.setVisible(true);
			tutorialShown = true;
		}

		// Clearing nextPlayer before posting means each recommendation is sent once. n is 2 or 3
		// when sideLimit is 2; otherwise it is 0 when the recommended player's colour is 1 and 1
		// otherwise.
		if (table.shotState.nextPlayer != -1 
				&& round.getFrameCount() == 2) {
			int recomendation = table.shotState.nextPlayer;

			table.shotState.nextPlayer = -1;
			int n;
			if (ShotPlanner.sideLimit == 2) {
				n = recomendation == 0 ? 2 : 3;
			} else {
				int recomendedCollor = round.getColor(recomendation);
				n = recomendedCollor == 1 ? 0 : 1;
			}
			handler.post(new HandleCommandTask(this, n));
		}
	}

	/**
	 * Starts the table with the new drawer and recentres the aim. Timed rounds show the clock and
	 * score HUD; all other rounds show the two-player bar, with icons chosen by each player's
	 * colour.
	 */
	public final void setRound(BallDrawer r) {
		round = r;
		table.setDrawer(round);
		table.start();
		aimAngle = 0.0f;
		aimY = 0.0f;
		aimX = 0.0f;
		if (round instanceof TimedRules) {
			grpHUD.setEnabled(true);
			grpControl.setEnabled(false);
		} else {
			btnLeft.setTextureAndUv(round.getColor(0) == 0 ? ballIcons[0]
					: ballIcons[2]);
			btnRight.setTextureAndUv(round.getColor(1) == 0 ? ballIcons[1]
					: ballIcons[2]);
			grpHUD.setEnabled(false);
			grpControl.setEnabled(true);
		}
	}

	private TouchListener cueBallTouch = new CueBallTouch(this);

	private TouchListener aimTouch = new AimTouch(this);

	/**
	 * These are built as field initializers with this, so they exist before the constructor body
	 * adds them to grpControl.
	 */
	private Node btnHiddenRight = new BallRenderStateOff(this);
	private Node btnHiddenLeft = new BallRenderStateOn(this);
	private TouchListener touchAim = new NudgeTouch(this);
	public boolean touchedInside = false;
	public BallSprite activeBall;

	public float radius;

	/**
	 * Coordinates are shifted so the screen centre is 0,0, which is the space the children are
	 * placed in. Checks run in priority order: the flash blocks all input, then the tutorial
	 * pages, the game-over popup, the pause menu, the menu button, and finally play. Each match
	 * binds the pointer to one target.
	 */
	public final void onTouch(int pointerIndex) {
		TouchPointer p = TouchInput.getPointer(pointerIndex);

		float touchX = p.x - width * 0.5f;
		float touchY = p.y - height * 0.5f;

		// Touches are ignored until the score flash ends.
		if (textSlot.isEnabled())
			return;

		// The first tap moves from page 1 to page 2, and the second closes page 2 and gives input
		// back to grpScreen.
		if (tutPage1.isEnabled()) {
			tutPage1.setVisible(false);
			tutPage2.setVisible(true);
		} else if (tutPage2.isEnabled()) {
			tutPage2.setVisible(false);
			grpScreen.setEnabled(true);
		} else if (grpGame.isEnabled()) { // popups
			for (int i = 0; i < choiceButtons.length; i++) {
				if (choiceButtons[i].containsPoint(touchX, touchY))
					TouchInput.bindPointerAt(pointerIndex, choiceButtons[i],
							width * 0.5f, height * 0.5f);
			}
		} else if (paused) {
			for (int i = 0; i < menuButtons.length; i++) {
				if (menuButtons[i].containsPoint(touchX, touchY))
					TouchInput.bindPointerAt(pointerIndex, menuButtons[i],
							width * 0.5f, height * 0.5f);
			}
		} else if (menuButton.containsPoint(touchX, touchY)) {
			TouchInput.bindPointerAt(pointerIndex, menuButton,
					width * 0.5f, height * 0.5f);
		} else {
			if (table.shotState.phase == 3) {
				if (round.getColor(table.shotState.currentPlayer) == 0) {
					int cueball = 0;
					BallSprite ballSprite = table.balls[cueball];
					activeBall = ballSprite;
					float spriteX = ballSprite.offsetX * table.scaleX + table.translateX;
					float spriteY = ballSprite.offsetY * table.scaleY + table.translateY;

					float radius = ballSprite.radius * table.scaleX;
					float xx = touchX - spriteX;
					float yy = touchY - spriteY;

					// 6.25 is 2.5 squared, so the test is true within 2.5 ball radii; with a
					// radius of 10 that means within 25 units of the cue ball.
					if (xx * xx + yy * yy < radius * radius * 6.25f) // radius 2.5
						touchedInside = true;
					else
						touchedInside = false;

					this.radius = 5.f;
					TouchInput.bindPointerAt(pointerIndex, cueBallTouch,
							width * 0.5f, height * 0.5f);
				}
			}
			if (table.shotState.phase == 1) {
				if (round.getColor(table.shotState.currentPlayer) == 0) {
					// While the spin panel is open, every touch goes to aimTouch, provided
					// selectedIndex is -1.
					if (spinBg.isEnabled()) {
						if (selectedIndex == -1)
							TouchInput.bindPointer(pointerIndex, aimTouch);
					} else if (btnHint.containsPoint(touchX, touchY)) {

						TouchInput.bindPointerAt(pointerIndex, btnHint, width
								* 0.5f, height * 0.5f);
					} else if (Math.abs(touchX + 28) < 32 && Math.abs(touchY - 214) < 32) { // spin
						
						// Opens the spin panel, with the marker drawn at 100 times the current
						// spin offsets.
						spinBg.setVisible(true);
						spinAim.setVisible(true);
						spinAim.setPosition(aimX * 100, aimY * 100);

					} else { // touch hor. line
						float dx = touchX + 28;
						float xx = Math.abs(dx);
						// The horizontal strip is below y 190, between 64 and 204 units from the
						// spin control's centre x on either side. The side of the touch sets the
						// sign of nudge.
						boolean horLine = touchY > 190 && xx > 64 && xx < 204;
						if(horLine) {
							if(dx > 0) {
								nudge = 0.01f;
							} else {
								nudge = -0.01f;
							}
						}
						
						if (horLine) {
							TouchInput.bindPointer(pointerIndex, touchAim);
						} else {
							// The close button is bound at its left and bottom edges, converted
							// back to screen coordinates.
							if (closeButton.containsPoint(touchX, touchY)) {
								float buttonX = closeButton.getLeft() + width * 0.5f;
								float buttonY = closeButton.getBottom() + height * 0.5f;

								TouchInput.bindPointerAt(pointerIndex, closeButton,
										buttonX, buttonY);
							} else if (touchX < (table.width + table.posX)) {

								// A touch left of the table's right edge binds the cue at the cue
								// ball's screen position, unless cueStick.ballIndex is already
								// set.
								if(cueStick.ballIndex != -1) return;
								
								int cueball = 0;
								BallSprite ballSprite = table.balls[cueball];

								float spriteX = ballSprite.offsetX * table.scaleX + table.translateX;
								float spriteY = ballSprite.offsetY * table.scaleY + table.translateY;
								TouchInput.bindPointerAt(pointerIndex, cueStick,
										spriteX + width * 0.5f, spriteY + height * 0.5f);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The top banner is hidden even when the menu was not open.
	 */
	public final void closeMenu() {
		if (paused) {
			paused = false;
			grpScreen.setEnabled(true);
			grpMenu.setEnabled(false);
		}

		AdViewController.hideTopBanner();
	}

	/**
	 * The menu cannot open during game over or while a tutorial page is showing, and it does not
	 * open a second time.
	 */
	public final void openMenu() {
		if (!paused && table.shotState.phase != 4
				&& !tutPage1.isEnabled() && !tutPage2.isEnabled()) {
			paused = true;
			grpScreen.setEnabled(false);
			grpMenu.setEnabled(true);
			
			AdViewController.showTopBanner();
		}
	}

	/**
	 * The header texture follows the "TABLE" value in the "Highscore" preferences. On a change,
	 * the old texture is removed from BodyCache and released through the engine before the new one
	 * is fetched; any value above 2 maps to hatru.
	 */
	public final void updateHighscoreTable() {
		SharedPreferences saved = main.getSharedPreferences("Highscore", 0);
		int hat = saved.getInt("TABLE", 0);

		if (hat != hatLogoIndex) {
			Texture currentHatLogo;
			if (hatLogoIndex == 0) {
				currentHatLogo = BodyCache.get(R.drawable.hat0);
				BodyCache.remove(R.drawable.hat0);
			} else if (hatLogoIndex == 1) {
				currentHatLogo = BodyCache.get(R.drawable.hatde);
				BodyCache.remove(R.drawable.hatde);
			} else if (hatLogoIndex == 2) {
				currentHatLogo = BodyCache.get(R.drawable.hatja);
				BodyCache.remove(R.drawable.hatja);
			} else {
				currentHatLogo = BodyCache.get(R.drawable.hatru);
				BodyCache.remove(R.drawable.hatru);
			}
			main.engine.releaseTexture(currentHatLogo);

			Texture newHatLogo = hat == 0 ? BodyCache.get(R.drawable.hat0)
					: (hat == 1 ? BodyCache.get(R.drawable.hatde)
							: (hat == 2 ? BodyCache.get(R.drawable.hatja)
									: BodyCache.get(R.drawable.hatru)));
			headerBanner.setTextureAndUv(newHatLogo);
			hatLogoIndex = hat;
		}
	}

	/**
	 * The target marker sits where the cue ball would be after timeToNextHit along the aim
	 * direction. The cue and the ball-in-hand sprite are placed on the cue ball, the latter offset
	 * by (5, 7).
	 */
	public final void updateAimGuide() {
		// enable an cue guide
		float speed = table.timeToNextHit(aimAngle);
		aimVX = MathUtil.cos(aimAngle) * speed;
		aimVY = MathUtil.sin(aimAngle) * speed;

		BallSprite cueSprite = table.balls[0];
		float cueX = table.translateX + cueSprite.offsetX * table.scaleX;
		float cueY = table.translateY + cueSprite.offsetY * table.scaleY;

		float radius = 47.15f * table.scaleX;
		cueStick.setPosition(cueX, cueY);
		cueStick.setRotation(aimAngle);

		cueBallInHand.setVisible(true);
		cueBallInHand.setPosition(5 + cueX, 7 + cueY);
		cueBallInHand.setRotation(aimAngle);

		aimLine.setVisible(true);
		aimLine.setSize(radius * 2, radius * 2);
		aimLine.setPosition(cueX + aimVX * table.scaleX, cueY + aimVY
				* table.scaleY);

		// nx and ny step 1.2 cue radii along the aim, so the guide line runs from just past the
		// cue ball to just before the target.
		float nx = MathUtil.cos(aimAngle) * radius * 1.2f;
		float ny = MathUtil.sin(aimAngle) * radius * 1.2f;
		float dx = aimLine.getPosX() - cueX;

		// The line is hidden when the target's x offset, measured along the aim, falls short of
		// 2.4 radii. For angle 0 at scale 1, nx is 56.58, so a target 100 units away gives (100 -
		// 113.16) × 56.58 < 0 and the line is hidden.
		if ((dx - (nx * 2)) * nx < 0) {
			aimLineEnd.setVisible(false);
		} else {
			aimLineEnd.setVisible(true);
			aimLineEnd.setLine(cueX + nx, cueY + ny, aimLine.getPosX() - nx,
					aimLine.getPosY() - ny);
		}

	}

	/**
	 * The shot is ignored while paused. After a strike, power and spin are cleared so the next
	 * shot starts from zero.
	 */
	public final void applyAim() {
		if (!paused) {
			table.strike(power, aimX, aimY, aimAngle);
			power = 0.0f;
			aimX = 0.0f;
			aimY = 0.0f;
		}
	}

	/**
	 * Returns the scene to play: closes the menu and popup, hides btnPop and the aim line, and
	 * stops the wobble and forced redraws.
	 */
	public final void reset() {
		closeMenu();
		grpGame.setEnabled(false);
		btnPop.setVisible(false);
		grpScreen.setEnabled(true);
		aimLine.setVisible(false);
		halfHeight = 0;
		halfWidth = 0;
		ShaderRenderer.forceUpdate = false;
		
		// Clearing the rows makes addPocketedBall start from slot 0 again.
		grpHiddenLeft.clearChildren();
		grpHiddenRight.clearChildren();
	}
	
	public final boolean isMenuOpen() {
		return paused;
	}

}
