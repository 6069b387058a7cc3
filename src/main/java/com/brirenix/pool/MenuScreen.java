/*
 * Runs the pool game's menu across six screens: main, game mode, table type, settings, records and
 * table choice. Each screen is a layer that is enabled only while its state is current. Button
 * presses reach onPocketed by ballId, and settings taps are resolved in onTouch through rectangle
 * tables. Every screen switch goes through scheduleState, and onTick finishes it over two ticks,
 * first disabling the old layer and then enabling the new one. While a switch is pending,
 * currentState is -1, so onTouch matches nothing. Best scores and win/loss counters live in
 * highScores and are mirrored to the "Highscore" preferences and to the digit labels.
 */
package com.brirenix.pool;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirenix.pool.ai.EightBallRules;
import com.brirenix.pool.ai.NineBallRules;
import com.brirenix.pool.ai.PoolRules;
import com.privalor.basket.SizedGroup;
import com.privalor.basket.TouchInput;
import com.privalor.basket.TouchPointer;
import com.privalor.basket.TransformGroup;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.entity.Sprite;
import com.privalor.basket.sound.SoundManager;

public final class MenuScreen extends SizedGroup implements PocketListener {
	/**
	 * Holds the state whose layer onTick must disable next. It is -1 once that is done.
	 */
	private int transitionFrom;
	private int pendingState; // <0 if none.
	public int currentState;
	private int lastState;

	/**
	 * Picks sideLimit 0 instead of 1 for the eight- and nine-ball games started from the table
	 * menu. It is reset to false each time the table menu opens.
	 */
	boolean breakFirst;

	private Main game;
	private TransformGroup mainLayer;
	private TransformGroup ballLayer;
	private TransformGroup modeLayer;
	private TransformGroup tableLayer;
	private TransformGroup tableSelectLayer;
	private TransformGroup scoreLayer;

	private PoolBall[] menuButtons;
	private PoolBall[] tableButtons;
	private PoolBall[] modeButtons;
	private Sprite[] toggleIcons;
	private PoolBall[] tableSelectButtons;
	private Sprite tableSelectMarker;
	private DigitDisplay[] digitLabels;
	private PoolBall backButton;

	private TouchListener touchHandler;
	private PoolBall homeButton;
	// Positions of the toggle icons: music, sound and variant.

	private static float[] togglePositions = new float[]{
			35.0f, -84,
			163.0f, -84,
			35.0f, -31,
			163.0f, -31,
			-72.0f, 22,
			35.0f, 22,
			163.0f, 22,
	};

	/**
	 * Settings rectangles, given as left, top, right, bottom in center-relative coordinates. Entry
	 * i pairs with hitBoxActions at index i*2, and the first rectangle that contains the point
	 * wins.
	 */
	private static float[] hitBoxes = new float[]{
			15.0f, -107, 135.0f, -70.0f, // Music on.
			143, -107, 238, -70, // Music off.
			15, -54, 135, -17, // Sound on.
			143, -54, 238, -17, // Sound off.
			-91, -1, 6, 36, // Variant 0.
			15, -1, 135, 36, // Variant 1.
			143, -1, 238, 36, // Variant 2.
			-255, 69, -66, 143, // Table selection.
	};

	// Action type and value for each hit box.
	private static int[] hitBoxActions = new int[]{
			0, 1, // Music on.
			0, 0, // Music off.
			1, 1, // Sound on.
			1, 0, // Sound off.
			2, 0, // Variant 0.
			2, 1, // Variant 1.
			2, 2, // Variant 2.
			3, // Table selection.
	};

	/**
	 * 0 means the triangle rack, 1 the random rack, and -1 a game started from the table menu.
	 * Together with variant it picks the best-score slot.
	 */
	private int gameMode = 0;

	public MenuScreen(Main g) {
		super(100);
		transitionFrom = -1;
		pendingState = -1;
		currentState = -1;
		lastState = -1;
		breakFirst = false;
		gameMode = 0;
		touchHandler = new ButtonTouchListener(this);
		variant = 0;
		// Eighteen slots: best scores in 0-5, wins in 6-11 and losses in 12-17, each indexed by
		// gameMode*3 + variant.
		highScores = new int[18];

		game = g;

		Sprite background = new Sprite(BodyCache.get(R.drawable.menu_bg));
		background.setAlpha(1.0F);
		addChild(background);

		mainLayer = new TransformGroup(7);
		addChild(mainLayer);

		Sprite b = new Sprite(BodyCache.get(R.drawable.title));
		b.setPosition(0, -150);
		mainLayer.addChild(b);

		menuButtons = new PoolBall[6];
		int[] ballIds = new int[]{
				R.drawable.time_freezer,
				R.drawable.free_coins,
				R.drawable.start_playing,
				R.drawable.account,
				R.drawable.game_settings,
				R.drawable.coin_shop
		};
		float[] menuButtonPositions = new float[]{
				-326.0F, 57.0F, -142.0F, 80.0F, 0.0F, 55.0F, 142.0F, 30.0F, 286.0F, 78.0F, -348.0F, -150.0F
		};
		// Ids 1 to 6 become onPocketed cases: mode menu, table menu, settings, records, score
		// submission and progress dialog.
		int[] buttonIds = new int[]{1, 2, 3, 4, 5, 6};
		for (int i = 0; i < 6; i++) {
			menuButtons[i] = new PoolBall(BodyCache.get(ballIds[i]));
			mainLayer.addChild(menuButtons[i]);
			menuButtons[i].ballId = buttonIds[i];
			menuButtons[i].setPosition(menuButtonPositions[i * 2 + 0], menuButtonPositions[i * 2 + 1]);
			menuButtons[i].pressedSize = 1.2F;
			menuButtons[i].listener = this;
		}
		// Every layer starts disabled; onTick enables only the one that matches the scheduled
		// state.
		mainLayer.setEnabled(false);
		modeLayer = new TransformGroup(10);
		addChild(modeLayer);

		Sprite modeBackground = new Sprite(BodyCache.get(R.drawable.choose_game_mode));
		modeBackground.setPosition(0.0F, -8.0F);
		modeBackground.setAlpha(1.0F);
		modeLayer.addChild(modeBackground);

		modeButtons = new PoolBall[4];
		modeButtons[0] = new PoolBall(BodyCache.get(R.drawable.snooker_mode));
		modeButtons[1] = new PoolBall(BodyCache.get(2130837605));
		modeButtons[2] = new PoolBall(BodyCache.get(R.drawable.snooker_mode));
		modeButtons[3] = new PoolBall(BodyCache.get(2130837605));
		// Ids do not follow array order: the top row (indexes 0 and 1) gets 103 and 104, which
		// start with the cue ball in hand, and the bottom row gets 101 and 102.
		modeButtons[0].ballId = 103;
		modeButtons[1].ballId = 104;
		modeButtons[2].ballId = 101;
		modeButtons[3].ballId = 102;
		for (int i = 0; i < 4; i++) {
			modeButtons[i].pressedScale = 0.66F;
			modeButtons[i].listener = this;
			modeLayer.addChild(modeButtons[i]);
		}
		modeButtons[0].setPosition(-126, -30);
		modeButtons[1].setPosition(113, -30);
		modeButtons[2].setPosition(-126, 110);
		modeButtons[3].setPosition(113, 110);
		modeLayer.setEnabled(false);
		tableLayer = new TransformGroup(10);
		addChild(tableLayer);

		Sprite tableBackground = new Sprite(BodyCache.get(R.drawable.choose_table_type));
		tableBackground.setPosition(0.0F, -8.0F);

		tableBackground.setAlpha(1.0F);
		tableLayer.addChild(tableBackground);
		tableButtons = new PoolBall[4];
		tableButtons[0] = new PoolBall(BodyCache.get(R.drawable.snooker_mode));
		tableButtons[1] = new PoolBall(BodyCache.get(2130837605));
		tableButtons[2] = new PoolBall(BodyCache.get(R.drawable.snooker_mode));
		tableButtons[3] = new PoolBall(BodyCache.get(2130837605));
		// Ids 105 to 108 start rule objects directly; see onPocketed.
		tableButtons[0].ballId = 105;
		tableButtons[1].ballId = 106;
		tableButtons[2].ballId = 107;
		tableButtons[3].ballId = 108;
		for (int i = 0; i < 4; i++) {
			tableButtons[i].pressedScale = 0.66F;
			tableButtons[i].listener = this;
			tableLayer.addChild(tableButtons[i]);
		}
		tableButtons[0].setPosition(-126, -25);
		tableButtons[1].setPosition(113, -25);
		tableButtons[2].setPosition(-126, 115);
		tableButtons[3].setPosition(113, 115);
		tableLayer.setEnabled(false);

		ballLayer = new TransformGroup(5);
		addChild(ballLayer);

		Sprite settingsBackground = new Sprite(BodyCache.get(R.drawable.settings_menu));
		settingsBackground.setPosition(0.0F, -8.0F);
		ballLayer.addChild(settingsBackground);
		ballLayer.setEnabled(false);

		toggleIcons = new Sprite[3];
		Texture onIcon = BodyCache.get(R.drawable.on_btn);

		for (int i = 0; i < 3; i++) {
			toggleIcons[i] = new Sprite(onIcon);
			ballLayer.addChild(toggleIcons[i]);
		}
		Sprite tableArrow = new Sprite(BodyCache.get(R.drawable.choose_table_arrow));
		tableArrow.setPosition(190.0F, 180.0F);
		ballLayer.addChild(tableArrow);
		updateToggleIcons();


		// Table selection markers.
		tableSelectLayer = new TransformGroup(6);
		addChild(tableSelectLayer);
		tableSelectLayer.setEnabled(false);
		tableSelectButtons = new PoolBall[4];
		tableSelectButtons[0] = new PoolBall(BodyCache.get(R.drawable.table_marble));
		tableSelectButtons[1] = new PoolBall(BodyCache.get(R.drawable.table_rentable));
		tableSelectButtons[2] = new PoolBall(BodyCache.get(R.drawable.table_snooker));
		tableSelectButtons[3] = new PoolBall(BodyCache.get(R.drawable.table_balkan));
		for (int i = 0; i < 4; i++) {
			tableSelectButtons[i].listener = this;
			tableSelectButtons[i].ballId = 120 + i;
			// Places the buttons at x = -195, -65, 65 and 195, the same formula selectTable uses
			// for the marker.
			tableSelectButtons[i].setPosition(-195 + i * 130, 20);
			tableSelectButtons[i].pressedSize = 1.2f;
			tableSelectLayer.addChild(tableSelectButtons[i]);
		}
		tableSelectMarker = new Sprite(BodyCache.get(R.drawable.on_btn));
		SharedPreferences prefs = game.getSharedPreferences("Highscore", Context.MODE_PRIVATE);
		int table = prefs.getInt("TABLE", 0);
		// The stored table index puts the marker over its button when the menu is built.
		tableSelectMarker.setPosition(table * 130 - 195, 20);
		tableSelectLayer.addChild(tableSelectMarker);

		// Score display views.
		scoreLayer = new TransformGroup(16);
		addChild(scoreLayer);
		scoreLayer.setEnabled(false);

		Sprite scoreBackground = new Sprite(BodyCache.get(R.drawable.kaiti_base));
		scoreBackground.setPosition(0.0F, -9.0F);
		scoreLayer.addChild(scoreBackground);

		backButton = new PoolBall(BodyCache.get(R.drawable.back_btn));
		backButton.setPosition(222.0F, -110.0F);
		backButton.listener = this;
		backButton.ballId = 11;
		scoreLayer.addChild(backButton);

		digitLabels = new DigitDisplay[12];
		DigitFont f = new DigitFont(BodyCache.get(R.drawable.digits), "0123456789/");
		for (int i = 0, didx = 0; i < 4; i++) {
			float y = -9 + 51 * i;
			for (int k = 0; k < 3; k++, didx++) {
				// Twelve 20-place labels in a 4 by 3 grid. The label index is row*3 + column, with
				// rows 51 apart and columns 98 apart.
				DigitDisplay digit = new DigitDisplay("", f, 20);
				digitLabels[didx] = digit;
				digit.offsetX = -25 + 98 * k;
				digit.offsetY = y;
				digit.alignment = 5;
				digit.charSpacing = -8;
				// Switches to blank padding before any text is set.
				digit.startCounting();
				scoreLayer.addChild(digit);
			}
		}
		// Common button on top.
		homeButton = new PoolBall(BodyCache.get(R.drawable.home));
		addChild(homeButton);
		homeButton.ballId = 10;
		homeButton.listener = this;
		homeButton.setPosition(-325, 206);
		homeButton.setVisible(false);
		homeButton.hitScale = 2;
		// currentState is still -1 here, so transitionFrom stays -1 and the first tick shows the
		// main layer directly.
		scheduleState(0);
		SharedPreferences prefsHS = game.getSharedPreferences("Highscore", Context.MODE_PRIVATE);
		for (int i = 0; i < 18; i++) {
			highScores[i] = prefsHS.getInt("HS" + i, 0);
		}
		for (int i = 0; i < 6; i++) {
			// The first six labels show best scores. Labels 6-11 show wins/losses from slots i and
			// i+6; for example, label 6 shows highScores[6]/highScores[12].
			digitLabels[i].setText("" + highScores[i]);
		}
		for (int i = 6; i < 12; i++) {
			digitLabels[i].setText(String.format("%d/%d", highScores[i], highScores[i + 6]));
		}
	}

	// Best scores in 0-5, result counters in 6-17.
	private int[] highScores;

	private void saveScores() {
		SharedPreferences.Editor editor =
				game.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < 18; i++) {
			editor.putInt("HS" + i, highScores[i]);
		}
		// commit writes synchronously, so the scores are stored when this returns.
		editor.commit();
	}

	@Override
	public final void setSize(float w, float h) {
		width = w;
		height = h;
		// On screens narrower than 800 units, the sixth menu button is moved to a different spot.
		if (w < 800.0f) {
			menuButtons[5].setPosition(-142.0F, -60.0F);
		}
	}


	@Override
	public final void onPocketed(int buttonId) {
		switch (buttonId) {
			case 10: // Home button.
				// Pressing home while already on the main menu schedules nothing.
				if (currentState != 0) {
					scheduleState(0);
				}
				break;
			case 11: // Clear record.
				// Clearing resets every label and zeroes all 18 slots, then saves them.
				for (int i = 0; i < 6; i++) {
					digitLabels[i].setText("0");
				}
				for (int i = 6; i < 12; i++) {
					digitLabels[i].setText("0/0");
				}
				for (int i = 0; i < 18; i++) {
					highScores[i] = 0;
				}
				saveScores();
				break;
			/*
			 * Pool table selection.
			 */
			case 120:
				selectTable(0);
				break;
			case 121:
				selectTable(1);
				break;
			case 122:
				selectTable(2);
				break;
			case 123:
				selectTable(3);
				break;

			case 1: // Mode menu.
				scheduleState(1);
				break;
			case 2: // Table menu.
				// Each visit to the table menu resets breakFirst, so sideLimit defaults to 1 for
				// ids 105 and 106.
				breakFirst = false;
				scheduleState(2);
				break;
			case 3: // Settings.
				scheduleState(3);
				break;
			// Ids 101 and 103 start the triangle rack with gameMode 0; 102 and 104 start the
			// random rack with gameMode 1. Only 103 and 104 give the cue ball in hand. The menu is
			// scheduled back to main before the game starts.
			case 101:
				gameMode = 0;
				scheduleState(0); // Back to menu.
				PoolRules.cueBallInHand = false;
				game.triangleRack.mode = variant;
				game.startGame(game.triangleRack);
				break;
			case 102:
				gameMode = 1;
				scheduleState(0); // Back to menu.
				PoolRules.cueBallInHand = false;
				game.randomRack.mode = variant;
				game.startGame(game.randomRack);
				break;
			case 103:
				gameMode = 0;
				scheduleState(0); // Back to menu.
				PoolRules.cueBallInHand = true;
				game.triangleRack.mode = variant;
				game.startGame(game.triangleRack);
				break;
			case 104:
				gameMode = 1;
				scheduleState(0); // Back to menu.
				PoolRules.cueBallInHand = true;
				game.randomRack.mode = variant;
				game.startGame(game.randomRack);
				break;
			case 5: {
				// Submit the best of the stored scores.
				int best = highScores[0];
				for (int i = 1; i < 6; i++) {
					if (best < highScores[i]) {
						best = highScores[i];
					}
				}
				// The highest of the six best-score slots is passed on, for example 0, 40, 15, 0,
				// 0, 7 gives 40.
				AdViewController.requestAdWithDialog(best);
				break;
			}
			case 6:
				AdViewController.showProgressDialog();
				break;
			case 4:
				if (currentState != 4) {
					scheduleState(4);
				}
				break;
			case 105:
				// Ids 105 to 108 build fresh rule objects and set gameMode to -1, so
				// tryUpdateHighscore records nothing for them. sideLimit is set on the class
				// before each start: 0 or 1 from breakFirst for 105 and 106, and 2 for 107 and
				// 108.
				gameMode = -1;
				PoolRules.cueBallInHand = true;
				scheduleState(0); // Back to menu.
				EightBallRules rulesEl = new EightBallRules();
				rulesEl.mode = variant;
				EightBallRules.sideLimit = breakFirst ? 0 : 1;
				game.startGame(rulesEl);
				break;
			case 106:
				gameMode = -1;
				PoolRules.cueBallInHand = true;
				scheduleState(0); // Back to menu.
				NineBallRules rulesNl = new NineBallRules();
				rulesNl.mode = variant;
				NineBallRules.sideLimit = breakFirst ? 0 : 1;
				game.startGame(rulesNl);
				break;
			case 107:
				gameMode = -1;
				PoolRules.cueBallInHand = true;
				scheduleState(0); // Back to menu.
				EightBallRules rulesE = new EightBallRules();
				rulesE.mode = variant;
				EightBallRules.sideLimit = 2;
				game.startGame(rulesE);
				break;
			case 108:
				gameMode = -1;
				PoolRules.cueBallInHand = true;
				scheduleState(0); // Back to menu.
				NineBallRules rulesN = new NineBallRules();
				rulesN.mode = variant;
				NineBallRules.sideLimit = 2;
				game.startGame(rulesN);
				break;
		}
	}

	public final void recordWin(int levelIdx, int varIdx) {
		// With level 1 and variant 2, idx is 5, so highScores[11] grows and label 11 shows
		// highScores[11]/highScores[17]. idx must stay within 0-5 for both arrays.
		int idx = levelIdx * 3 + varIdx;
		highScores[idx + 6]++;
		digitLabels[idx + 6].setText(String.format("%d/%d", highScores[idx + 6], highScores[idx + 12]));
		saveScores();
	}

	@Override
	public final void onTick(long dt) {
		// Each tick does half of a switch. If a previous state is recorded, its layer is disabled,
		// the home button or the bottom banner is hidden, and the tick ends. Only on a later tick
		// is the pending state made current and its layer enabled.
		int transitionType = transitionFrom;
		int targetState = -1;
		if (transitionType != -1) {
			switch (transitionType) {
				case 0:
					mainLayer.setEnabled(false);
					AdViewController.hideBottomBanner();
					break;

				case 1:
					modeLayer.setEnabled(false);
					homeButton.setVisible(false);
					break;

				case 2:
					tableLayer.setEnabled(false);
					homeButton.setVisible(false);
					break;

				case 3:
					ballLayer.setEnabled(false);
					homeButton.setVisible(false);
					break;
				case 4:
					homeButton.setVisible(false);
					scoreLayer.setEnabled(false);
					break;
				case 5:
					homeButton.setVisible(false);
					tableSelectLayer.setEnabled(false);
					break;
			}
			transitionFrom = -1;
		} else {
			targetState = pendingState;
			if (targetState != -1) {
				currentState = targetState;
				pendingState = -1;
				switch (currentState) {
					// Entering the main menu disables every other layer, not just the one being
					// left.
					case 0: // Game Menu.
						mainLayer.setEnabled(true);
						ballLayer.setEnabled(false);
						tableLayer.setEnabled(false);
						modeLayer.setEnabled(false);
						scoreLayer.setEnabled(false);
						tableSelectLayer.setEnabled(false);
						homeButton.setVisible(false);
						AdViewController.showBottomBanner();
						break;
					case 1: // Mode menu.
						modeLayer.setEnabled(true);

						homeButton.setVisible(true);

						break;
					case 2: // Table menu.
						tableLayer.setEnabled(true);
						homeButton.setVisible(true);

						break;
					case 3: // Settings.
						ballLayer.setEnabled(true);
						homeButton.setVisible(true);
						break;
					case 4: // Score display.
						homeButton.setVisible(true);
						scoreLayer.setEnabled(true);
						break;
					case 5:
						homeButton.setVisible(true);
						tableSelectLayer.setEnabled(true);
						break;
				}
			}
		}
	}

	private void selectTable(int variant) {
		// Moves the marker over button variant (2 gives x = 65) and stores the index under
		// "TABLE".
		tableSelectMarker.setPosition(variant * 130 - 195, 20);
		SharedPreferences.Editor editor =
				game.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit();
		editor.putInt("TABLE", variant);
		editor.commit();
	}


	public final void recordLoss(int levelIdx, int varIdx) {
		int idx = levelIdx * 3 + varIdx;
		// Uses the same slot arithmetic as recordWin but increments the loss counter. It refreshes
		// the same wins/losses label.
		highScores[idx + 12]++;

		digitLabels[idx + 6].setText(String.format("%d/%d", highScores[idx + 6], highScores[idx + 12]));
		saveScores();
	}

	public final void onTouch(int fptr) {
		// Look up the element we hit.
		PoolBall hit = null;
		TouchPointer tp = TouchInput.getPointer(fptr);
		// Shifts the pointer so (0,0) is the screen center, matching the coordinates the buttons
		// were placed at.
		float x = tp.x - width / 2.0f;
		float y = tp.y - height / 2.0f;
		// During a pending switch currentState is -1, no case matches, and the touch is dropped.
		switch (currentState) {
			case 0:
				// Go through the main menu buttons.
				for (int i = 0; i < menuButtons.length; i++) {
					if (menuButtons[i].containsPoint(x, y)) {
						hit = menuButtons[i];
						break;
					}
				}
				// This spot is handled by the touch listener.
				if (Math.abs(x + 229) < 24 && Math.abs(y + 147) < 24) {
					TouchInput.bindPointerAt(fptr, touchHandler, width / 2, height / 2);
					return;
				}
				break;
			case 1:
				if (homeButton.containsPoint(x, y)) {
					hit = homeButton;
					break;
				}
				for (int i = 0; i < modeButtons.length; i++) {
					if (modeButtons[i].containsPoint(x, y)) {
						hit = modeButtons[i];
						break;
					}
				}
				break;
			case 2:
				if (homeButton.containsPoint(x, y)) {
					hit = homeButton;
					break;
				}
				for (int i = 0; i < tableButtons.length; i++) {
					if (tableButtons[i].containsPoint(x, y)) {
						hit = tableButtons[i];
						break;
					}
				}
				break;
			case 3:
				if (homeButton.containsPoint(x, y)) {
					hit = homeButton;
					break;
				}
				int foundHitIdx = -1;
				for (int i = 0; i < hitBoxes.length / 4; i++) {
					if (x > hitBoxes[i * 4 + 0] && x < hitBoxes[i * 4 + 2] && y > hitBoxes[i * 4 + 1]
							&& y < hitBoxes[i * 4 + 3]) {
						foundHitIdx = i;
						break;
					}
				}
				if (foundHitIdx != -1) {
					// For example, x=50, y=-30 falls only in rectangle 2 (15..135, -54..-17),
					// which is type 1 with value 1, so sound is enabled. The table-selection entry
					// has only a type, so type 3 reads no value.
					int targetObjectType = hitBoxActions[foundHitIdx * 2 + 0];

					switch (targetObjectType) {
						case 0: // Music.
							SoundManager.setMusicEnabled(hitBoxActions[foundHitIdx * 2 + 1] != 0);
							break;
						case 1: // Sound.
							SoundManager.setSoundEnabled(hitBoxActions[foundHitIdx * 2 + 1] != 0);
							break;
						case 2: // Variant.
							variant = hitBoxActions[foundHitIdx * 2 + 1];
							break;
						case 3: // Table selection.
							scheduleState(5);
							break;
					}
					// Settings taps act right away and leave hit null, so the icons are refreshed
					// here instead.
					updateToggleIcons();
				}
				break;
			case 4:
				if (homeButton.containsPoint(x, y)) {
					hit = homeButton;
					break;
				}
				if (backButton.containsPoint(x, y)) {
					hit = backButton;
					break;
				}
				break;
			case 5:
				if (homeButton.containsPoint(x, y)) {
					hit = homeButton;
					break;
				}
				for (int i = 0; i < 4; i++) {
					if (tableSelectButtons[i].containsPoint(x, y)) {
						hit = tableSelectButtons[i];
						break;
					}
				}
				break;
		}
		if (hit != null) {
			// Only a button found above gets the pointer bound, with the screen center as offset.
			TouchInput.bindPointerAt(fptr, hit, width / 2, height / 2);
		}
	}

	/**
	 * Variant 0-2, chosen in settings. It indexes togglePositions and the score slots.
	 */
	public int variant;

	/**
	 * togglePositions pairs are music on (0-1), music off (2-3), sound on (4-5) and sound off
	 * (6-7), then three variant spots from index 8. Variant 2 reads indexes 12 and 13, placing the
	 * icon at (163, 22).
	 */
	public final void updateToggleIcons() {
		if (SoundManager.isMusicEnabled()) {
			toggleIcons[0].setPosition(togglePositions[0], togglePositions[1]);
		} else {
			toggleIcons[0].setPosition(togglePositions[2], togglePositions[3]);
		}
		if (SoundManager.isSoundEnabled()) {
			toggleIcons[1].setPosition(togglePositions[4], togglePositions[5]);
		} else {
			toggleIcons[1].setPosition(togglePositions[6], togglePositions[7]);
		}
		toggleIcons[2].setPosition(togglePositions[8 + variant * 2 + 0],
				togglePositions[8 + variant * 2 + 1]);
	}


	public final void scheduleState(int targetState) {
		// Setting currentState to -1 blocks touches until onTick completes both halves of the
		// switch.
		transitionFrom = lastState = currentState;
		pendingState = targetState;
		currentState = -1;
	}


	public final boolean tryUpdateHighscore(int score) {
		// Attempt to locate an appropriate high score.
		if (gameMode < 0) // No record for the modes started from the table menu.
		{
			return false;
		}
		// gameMode 1 with variant 2 gives slot 5. A score replaces the slot only if it is strictly
		// higher, in which case the label and preferences are updated and true is returned.
		int recordIdx = gameMode * 3 + variant;
		// Any index outside 0-5 falls back to slot 0.
		if (recordIdx < 0 || recordIdx >= 6) {
			recordIdx = 0;
		}
		if (score > highScores[recordIdx]) {
			highScores[recordIdx] = score;
			digitLabels[recordIdx].setText(score + "");
			saveScores();
			return true;
		}
		return false;
	}

}
