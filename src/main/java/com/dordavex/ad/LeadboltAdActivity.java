/*
 * Shows a Leadbolt ad in an empty, untitled activity, and also starts the class stored in
 * sMainActivity for a result. The ad controller is created only after the layout has been posted.
 * Its callbacks decide when this activity ends: a closed or failed ad finishes it. It also
 * finishes when the launched activity returns before any ad has loaded. The Umeng calls are paired
 * with the resume and pause lifecycle.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.Leadbolt.AdController;
import com.Leadbolt.AdListener;

public class LeadboltAdActivity extends Activity implements AdListener {
    private static final int REQUEST_CODE_FAKE_CALL_ACTIVITY = 0;
    public static Class<Activity> sMainActivity;

    private AdController myController;
    private boolean mAdLoaded = false;

    public static void setMainActivity(Class<Activity> activity) {
        sMainActivity = activity;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);

        // Creating the controller is deferred until the posted layout runs; any Exception or Error
        // from the ad library is swallowed, which leaves myController null.
        layout.post(new Runnable() {

            @Override
            public void run() {
                try {
                    myController = new AdController(LeadboltAdActivity.this,
                            AdUtils.getLeadboltUnlockerSectionId(LeadboltAdActivity.this),
                            LeadboltAdActivity.this);
                    myController.setAsynchTask(true);
                    myController.loadAd();
                } catch (Exception exc) {
                } catch (Error exc) {
                }
            }
        });

        // When no main activity is set, no result comes back, so only the ad callbacks end this
        // activity.
        if (sMainActivity != null) {
            startActivityForResult(new Intent(this, sMainActivity), REQUEST_CODE_FAKE_CALL_ACTIVITY);
        }

        // This runs after startActivityForResult, so the launch request has already been sent when
        // this activity finishes.
        if (AdUtils.isJustInstalled(this)) {
            finish();
        }

        Log.d(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If onAdLoaded has already run, the activity stays open to show the ad until onAdClosed
        // or onAdFailed finishes it.
        if (requestCode == REQUEST_CODE_FAKE_CALL_ACTIVITY) {
            // 广告未加载，直接结束
            if (!mAdLoaded) {
                finish();
            }
        }
        Log.d(null);
    }

    @Override
    public void onDestroy() {
        // myController is still null if the posted runnable has not run or threw; the Exception
        // branch then catches the NullPointerException.
        try {
            myController.destroyAd();
        } catch (Exception exc) {
        } catch (Error exc) {
        }
        super.onDestroy();
        Log.d(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Umeng.onUmengResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Umeng.onUmengPause(this);
    }

    @Override
    public void onAdClicked() {
        Log.d(null);
    }

    @Override
    public void onAdClosed() {
        finish();
        Log.d(null);
    }

    @Override
    public void onAdCompleted() {
        Log.d(null);
    }

    @Override
    public void onAdFailed() {
        finish();
        Log.d(null);
    }

    @Override
    public void onAdLoaded() {
        // onActivityResult reads this flag to keep the activity open when the launched activity
        // returns.
        mAdLoaded = true;
        Log.d(null);
    }

    @Override
    public void onAdProgress() {
        Log.d(null);
    }
}
