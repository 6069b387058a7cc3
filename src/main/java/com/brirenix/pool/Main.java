/*
 * Hosts the pool game: onCreate sets up a landscape engine with its renderer, both racks, the game
 * scene and the menu screen, restores saved sound, difficulty and tutorial settings, and loads
 * music and sound effects. Taps and the back key go to whichever of the menu or game scene is
 * current. Each surface change runs resize, which maps the pixel size to a logical space 480 units
 * high and at least 720 wide and hands it to both scenes, the renderer and touch scaling. Settings
 * are written back in onStop, banners load in onStart, and ads and market views are released in
 * onDestroy.
 */
package com.brirenix.pool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import javax.microedition.khronos.opengles.GL10;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.brirenix.pool.scene.GameScene;
import com.brirenix.pool.ai.RandomRack;
import com.brirenix.pool.ai.TriangleRack;
import com.brirenix.pool.ball.BallDrawer;
import com.privalor.basket.GameActivity;
import com.privalor.basket.GameManager;
import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.TouchInput;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.dordavex.ad.AboutActivity;
import com.dordavex.ad.AdUtils;
import com.dordavex.ad.ComUtils;
import com.dordavex.ad.OurMarket;
import com.dordavex.ad.OurMarketActivity;
import com.dordavex.ad.WLND;

public class Main extends GameActivity {

	// === game state ===
	private GameScene gameScene;
	public MenuScreen board;

	// === graphics ===
	private PoolRenderer renderHelper;
	public RandomRack randomRack;
	public TriangleRack triangleRack;
	/**
	 * Pixel size of the surface, written by resize on every surface change.
	 */
	public static int screenWidth, screenHeight;
	private static float density;
	/**
	 * Logical size shared by the scenes and the renderer, derived from the pixel size in resize.
	 */
	private static float gameWidth, gameHeight;
	/**
	 * True when touch coordinates must be scaled from pixels into logical units.
	 */
	private boolean scaled = false;
	/**
	 * Last window focus, kept so onResume only restarts sound when the window already has focus.
	 */
	private boolean hasFocus = false;
	
	// === ourmarket ===
	private OurMarket mOurMarket;

	/**
	 ***********************************************************************
	 * HANDLERS
	 ***********************************************************************
	 */
	@Override
	public void onTap(int id) {

		// Compares by reference with the engine's current scene; whenever the game scene is not
		// current, the tap goes to the menu board.
		if (gameScene == scene) {
			gameScene.onTouch(id);
		} else
			board.onTouch(id);
	}

	@Override
	public void onSurfaceCreated(Gl10Object gl) {

		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void onSurfaceChanged(Gl10Object unused, int width, int height) {

		// The base class handles the surface first, then resize recomputes the logical size for
		// the new width and height.
		super.onSurfaceChanged(unused, width, height);
		resize(width, height);

	}
	
	@Override
	public void onSurfaceCreated(Gl20Object gl) {

		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void onSurfaceChanged(Gl20Object unused, int width, int height) {

		super.onSurfaceChanged(unused, width, height);
		resize(width, height);
	}

	/**
	 ***********************************************************************
	 * ACTIVITY CALLBACKS
	 ***********************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		density = this.getResources().getDisplayMetrics().density;
		
		// create renderers
		engine = GameManager.createLandscape(this);
		// The renderer is kept in renderHelper so resize can pass it the logical screen size.
		engine.setVisitor(renderHelper = new PoolRenderer());
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		randomRack = new RandomRack();
		triangleRack = new TriangleRack();
		gameScene = new GameScene(this);
		// The game scene starts with the triangle rack; startGame swaps in whatever rack the menu
		// picks.
		gameScene.setRound(this.triangleRack);
		board = new MenuScreen(this);
		setScene(board);

		// do config
		SharedPreferences settings = getSharedPreferences("Setting", 0);
		SoundManager.setMusicEnabled(settings.getBoolean("Music", false));
		SoundManager.setSoundEnabled(settings.getBoolean("Sound", true));
		board.variant = settings.getInt("Difficulty", 0);
		gameScene.tutorialShown = settings.getBoolean("Guided", false);
		// Runs after the saved flags are applied so the toggle icons match them.
		board.updateToggleIcons();

		// load audio
		SoundManager.playMusic(this);
		SoundManager.duckMusic();
		// Sounds are addressed by slot number, 0 to 5, not by load order; slot 5 is loaded before
		// slot 4.
		SoundManager.loadSound(0, this, R.raw.scratch);
		SoundManager.loadSound(1, this, R.raw.shoot);
		SoundManager.loadSound(2, this,R.raw.chearl);
		SoundManager.loadSound(3, this, R.raw.cheerm);
		SoundManager.loadSound(5, this, R.raw.cheerb);
		SoundManager.loadSound(4, this, R.raw.inpocket);
		DoodleMobileSettings.a(this);
		DoodleMobileAnaylise.a(this);
		
        WLND.onActivityCreate(this);
        
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		// Only this id produces a dialog; any other id returns null.
		case 980002:
			dialog = new PromoteDialog(Main.this, R.style.promote_menu_bg);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {

		// Banner and market views are released before the base class tears down the activity.
		destroyWLND();

		super.onDestroy();

		BodyCache.clear();

		// When the activity is destroyed mid-game and the shot phase is not 4, the first player's
		// score is offered to the high score table.
		if (gameScene == scene)
			if (gameScene.table.shotState.phase != 4) {
				board.tryUpdateHighscore(gameScene.table.shotState.scores[0]);
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		handleOptionMenuClick(item);
		// Reports every item as handled, including ids that handleOptionMenuClick ignores.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		addWLNDOptionMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		boolean result = false;
		// Back on the menu exits through the default handling only in state 0, and otherwise calls
		// board.onPocketed(10); in the game it toggles the in-game menu. Both of those branches,
		// and any other scene, return false.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (board == scene) {
				if (board.currentState == 0)
					result = super.onKeyDown(keyCode, msg);
				else
					board.onPocketed(10);
			} else if (gameScene == scene) {
				if (!gameScene.isMenuOpen())
					gameScene.openMenu();
				else
					gameScene.closeMenu();
			}
		} else {
			result = super.onKeyDown(keyCode, msg);
		}
		return result;
	}

	@Override
	public void onPause() {

        WLND.onActivityPause(this);
        
		super.onPause();
		// Pausing during play opens the in-game menu.
		if (gameScene == scene)
			gameScene.openMenu();
	}

	@Override
	public void onResume() {

		// If the window lacks focus, sound stays paused here and onWindowFocusChanged resumes it
		// once focus arrives.
		if (this.hasFocus)
			SoundManager.resumeAll();
		super.onResume();
		
        WLND.onActivityResume(this);
	}

	@Override
	protected void onStart() {

		super.onStart();
    	DoodleMobile.a(this);
		AdViewController.initialize(Main.this);
		// A banner is loaded on every start, and its request id is kept for destroyWLND.
		createWLNDBanner(0);
	}

	@Override
	public void onStop() {

		super.onStop();
		// Saves the same keys that onCreate reads; commit writes them synchronously.
		SharedPreferences settings = getSharedPreferences("Setting", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Sound", SoundManager.isSoundEnabled());
		editor.putBoolean("Music", SoundManager.isMusicEnabled());
		editor.putBoolean("Guided", gameScene.tutorialShown);
		editor.putInt("Difficulty", board.variant);
		editor.commit();
		
		DoodleMobileAnaylise.e();
		
		AdViewController.deactivate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		// Gaining focus resumes all sound, and losing it pauses all sound.
		if (hasFocus)
			SoundManager.resumeAll();
		else
			SoundManager.pauseAll();
	}

	/**
	 ***********************************************************************
	 * LOGIC
	 ***********************************************************************
	 */
	private void resize(int w, int h) {

		Log.d("Basket", "Resizing, w=" + w + ", h=" + h);
		screenWidth = w;
		screenHeight = h;
		// Any height other than 480 pixels needs touch scaling. For 800x480, gameWidth is 800,
		// nothing is scaled and touch scale stays 1.
		scaled = h != 480;
		gameHeight = 480.0F;
		// For 1280x720, gameWidth = 480/720*1280 = 853.3, which is already at least 720, so the
		// touch scale is 0.667 on both axes.
		gameWidth = (480.0F / screenHeight) * screenWidth;
		// keep at least 720 units of width, stretching the height to match
		if (gameWidth < 720.0F) {
			scaled = true;
			// For 640x480, gameWidth is first 640, so gameHeight = 720/640*480 = 540 and gameWidth
			// = 720, giving a touch scale of 1.125 on both axes.
			gameHeight = (720.0F / gameWidth) * gameHeight;
			gameWidth = 720.0F;
		}
		gameScene.setSize(gameWidth, gameHeight);
		board.setSize(gameWidth, gameHeight);
		this.renderHelper.setScreenSize(gameWidth, gameHeight);
		if (scaled) {
			Log.d("Basket", "scaling, w=" + w + ", h=" + h);
			// Converts touch positions from screen pixels into logical game units.
			TouchInput.scaleX = gameWidth / screenWidth;
			TouchInput.scaleY = gameHeight / screenHeight;
		} else {
			TouchInput.scaleX = TouchInput.scaleY = 1;
		}
		ShaderRenderer.forceUpdate = true;
	}

	public final void startNewGame() {

		// Returns to the menu and hides the top banner.
		AdViewController.hideTopBanner();
		setScene(board);
	}

	public final void startGame(BallDrawer source) {

		// The rack is set, the high score table refreshed and the scene reset before it becomes
		// current.
		gameScene.setRound(source);
		gameScene.updateHighscoreTable();
		gameScene.reset();
		setScene(gameScene);
	}

	private void addWLNDOptionMenu(Menu menu) {

		// Item ids 1 and 2 are the ones handleOptionMenuClick checks; the titles are looked up by
		// resource name at runtime.
		menu.add(0, 1, 0, ComUtils.getResId("string", "dordavex_menu_about"));
		menu.add(0, 2, 0, ComUtils.getResId("string", "dordavex_ourmarket_icon_name"));
	}
	
	private void createWLNDBanner(int psThemeChoose) {
		
	    LinearLayout adLayout = (LinearLayout) findViewById(ComUtils.getResId("id", "dordavex_ad_layout"));
        mRequestId = AdUtils.loadBannerAd(this, adLayout);
	}
	
	private void createWLNDOurMarket(int psThemeChoose) {
		
		// Inflates the given layout as the whole content view and builds the market inside its
		// root.
		ViewGroup rootView =  (ViewGroup)LayoutInflater.from(this).inflate(psThemeChoose, null);
		setContentView(rootView);
	    mOurMarket = new OurMarket();
		mOurMarket.initialize(this, rootView, false);
	    WLND.onActivityCreate(this);
	}	
	
	private void createWLNDOurMarket2(int psThemeChoose) {
		
		// Uses the given layout as the content view and builds the market inside its ad layout
		// instead of the root.
		setContentView(psThemeChoose);
		LinearLayout adLayout = (LinearLayout) findViewById(ComUtils.getResId("id", "dordavex_ad_layout"));
		mOurMarket = new OurMarket();
		mOurMarket.initialize(this, adLayout, false);
	    WLND.onActivityCreate(this);
	}	
	
	private void destroyWLND() {
		
		AdUtils.destroyAds(mRequestId);
		// mOurMarket is set only by the createWLNDOurMarket methods, so it may still be null here.
		if(mOurMarket != null) {
			mOurMarket.destroy();
		}
	}
	
	private void handleOptionMenuClick(MenuItem item) {
		
		// Id 1 opens the about screen and id 2 loads a wall ad; other ids do nothing.
		if (item.getItemId() == 1){
			openAboutActivity();
		}
        if (item.getItemId() == 2){
        	loadWallAd(); 
        }
	}
	
	private void loadWallAd() {
    	AdUtils.loadWallAd(true);
    }
	
	private void openAboutActivity(){

		Intent intent= new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	private void openOurMarket(){
		
		Intent intent= new Intent(this, OurMarketActivity.class);
		startActivity(intent);
	}
	
	static int getResId(Context context, String idtype, String idname) {
		
		// Builds a name like "package:string/name"; getIdentifier returns 0 when no such resource
		// exists.
		return context.getResources().getIdentifier(context.getPackageName() + ":" +
				idtype + "/" + idname, null, null);
	}
	
	private long mRequestId;
}
