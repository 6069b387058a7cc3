/*
 * Routes ad and dialog requests from any thread onto the activity's UI thread. Each static entry
 * point posts a message code to the single shared instance, and handleMessage turns that code into
 * one of the small Runnable tasks, which the activity then runs. initialize must be called first
 * with the current activity, because every entry point dereferences the static instance and the
 * banner tasks use the views it adds. Calling initialize with a different activity replaces the
 * instance and inflates fresh top and bottom banners. getAdState separately checks whether the
 * most recently requested ad type is allowed.
 */
package com.brirenix.pool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.check.ResultChecker;
import com.doodlemobile.gamecenter.request.ResultCode;
import com.doodlemobile.gamecenter.request.StatusRequest;
import com.dordavex.ad.AdUtils;

public final class AdViewController extends Handler {
	/**
	 * Shared instance used by every static entry point; it is null until initialize runs, so any
	 * earlier call throws a NullPointerException.
	 */
	private static AdViewController instance;
	private static boolean active = false;
	/**
	 * Ad type from the latest requestAd or requestAdWithDialog call; getAdState reads it to build
	 * its status request.
	 */
	private static int adType = 0;
	View topBanner;
	View bottomBanner;
	Activity activity;
	boolean promoteFlag = false;
	boolean dialogShown = false;
	/**
	 * Message codes that handleMessage switches on; each one selects exactly one task to run on
	 * the UI thread.
	 */
	private static final int LOAD_WALL_AD = 0x01;
	private static final int SHOW_TOP_BANNER = 0x02;
	private static final int HIDE_TOP_BANNER = 0x03;
	private static final int REQUEST_AD = 0x04;
	private static final int SHOW_BOTTOM_BANNER = 0x05;
	private static final int HIDE_BOTTOM_BANNER = 0x06;
	private static final int SHOW_PROMOTE_DIALOG = 0x07;
	private static final int SHOW_PROMOTE_DIALOG_DELAYED = 0x08;
	private static final int SHOW_PROGRESS_DIALOG = 0x09;
	private static final int LOAD_WALL_AD_DELAYED = 0x0a;
	
	private PromoteDialog promoteDialog = null;
	
	ProgressDialog progressDialog = null;
	ScoreSubmitTask submitTask = null;
	
	public static void deactivate() {
		AdViewController.active = false;
	}
	
	/**
	 * Posts REQUEST_AD with the type in arg1, then clears promoteFlag and records the type for
	 * getAdState. sendMessage only queues the message, so the fields are already set by the time
	 * the handler processes it.
	 */
	public static void requestAd(int type) {
		AdViewController.instance.sendMessage(
			AdViewController.instance.obtainMessage(REQUEST_AD, type, 0));
		AdViewController.instance.promoteFlag = false;
		AdViewController.adType = type;
	}
	
	public static void showBottomBanner() {
		AdViewController.instance.sendEmptyMessage(SHOW_BOTTOM_BANNER);
	}
	
	public static void hideBottomBanner() {
		AdViewController.instance.sendEmptyMessage(HIDE_BOTTOM_BANNER);
	}
	
	/**
	 * Always marks the controller active. A new instance is built only when none exists or the
	 * activity differs. Both banner layouts are then inflated, made visible and added over the
	 * activity's content, filling the window. Repeated calls with the same activity keep the
	 * existing views, so banners are never added twice.
	 */
	public static void initialize(Activity activity) {
		AdViewController.active = true;
		if (instance == null || instance.activity != activity) {
			instance = new AdViewController();
			instance.activity = activity;
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View topBanner = inflater.inflate(R.layout.top_banner, null);
			instance.topBanner = topBanner;
			topBanner.setVisibility(View.VISIBLE);
			activity.addContentView(topBanner, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			View bottomBanner = inflater.inflate(R.layout.bottom_banner, null);
			instance.bottomBanner = bottomBanner;
			bottomBanner.setVisibility(View.VISIBLE);
			activity.addContentView(bottomBanner, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Ends a score submission, so that another can start.
	 */
	static void finishSubmit(AdViewController owner) {
		owner.submitTask = null;
		owner.progressDialog = null;
	}

	public static void loadWallAd() {
		AdViewController.instance.sendEmptyMessage(LOAD_WALL_AD);
	}
	
	/**
	 * Same as requestAd except that promoteFlag ends up true.
	 */
	public static void requestAdWithDialog(int type) {
		AdViewController.instance.sendMessage(instance.obtainMessage(REQUEST_AD, type, 0));
		AdViewController.instance.promoteFlag = true;
		AdViewController.adType = type;
	}
	
	public static void showTopBanner() {
		AdViewController.instance.sendEmptyMessage(SHOW_TOP_BANNER);
	}
	
	public static void hideTopBanner() {
		AdViewController.instance.sendEmptyMessage(HIDE_TOP_BANNER);
	}
	
	public static void showProgressDialog() {
		AdViewController.instance.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
	}
	
	/**
	 * Sends LOAD_WALL_AD_DELAYED immediately; its task makes the same AdUtils.loadWallAd(true)
	 * call as the LOAD_WALL_AD task.
	 */
	public static void loadWallAdDelayed() {
		AdViewController.instance.sendEmptyMessage(LOAD_WALL_AD_DELAYED);
	}
	
	public static void showPromoteDialog() {
		AdViewController.instance.sendEmptyMessage(SHOW_PROMOTE_DIALOG);
	}
	
	/**
	 * Unlike showPromoteDialog, the task behind this code shows the top banner when no promotion
	 * is due.
	 */
	public static void showPromoteDialogDelayed() {
		AdViewController.instance.sendEmptyMessage(SHOW_PROMOTE_DIALOG_DELAYED);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Every case passes its task to runOnUiThread, which runs it at once when already on the
		// UI thread and posts it otherwise; unknown codes are ignored.
		Activity activity = this.activity;
		switch(msg.what) {
		case LOAD_WALL_AD:
			activity.runOnUiThread(new LoadWallAdTask(this));
			break;
		case SHOW_TOP_BANNER:
			activity.runOnUiThread(new ShowTopBannerTask(this));
			break;
		case HIDE_TOP_BANNER:
			activity.runOnUiThread(new HideTopBannerTask(this));
			break;
		case REQUEST_AD:
			activity.runOnUiThread(new OpenWallAdTask(this));
			break;
		case SHOW_BOTTOM_BANNER:
			activity.runOnUiThread(new ShowBottomBannerTask(this));
			break;
		case HIDE_BOTTOM_BANNER:
			activity.runOnUiThread(new HideBottomBannerTask(this));
			break;
		case SHOW_PROMOTE_DIALOG:
			activity.runOnUiThread(new ShowPromoteDialogTask(this));
			break;
		case SHOW_PROMOTE_DIALOG_DELAYED:
			activity.runOnUiThread(new ShowPromoteTask(this));
			break;
		case SHOW_PROGRESS_DIALOG:
			activity.runOnUiThread(new ShowProgressDialogTask(this));
			break;
		case LOAD_WALL_AD_DELAYED:
			activity.runOnUiThread(new LoadWallAdAltTask(this));
			break;
		default:
			break;
		}
		
	}	
	
	/**
	 * Private, so instances come only from initialize, which also supplies the activity and
	 * banners.
	 */
	private AdViewController() {
		
	}
	
	/**
	 * Reached through OpenWallAdTask for REQUEST_AD; it loads the wall ad directly with the same
	 * true argument as the load tasks.
	 */
	public final void loadWallAdNow() {
		AdUtils.loadWallAd(true);
	}
	
	/** Gets current ad request type's state.
	 * @return See 
	 * <code>com.doodlemobile.gamecenter.request.ResultCode</code>.*/
	public final int getAdState() {
		// Builds a status request for the stored adType with the activity's base context.
		StatusRequest request = new StatusRequest(activity.getBaseContext(), adType);
		activity.getBaseContext();
		int result = ResultChecker.check(request);
		if (result == ResultCode.UNKNOWN) return result;
		// Maps the check onto three results: UNKNOWN passes through, ALLOWED stays ALLOWED, and
		// any other code becomes DENIED.
		if (ResultCode.ALLOWED == result) return ResultCode.ALLOWED;
		return ResultCode.DENIED;
	}
}
