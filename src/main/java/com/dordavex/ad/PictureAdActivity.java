/*
 * Shows a full-screen picture ad whose image is read from an SD-card copy keyed by the picture URL
 * extra. Tapping the picture opens the click URI extra, logs a click event and finishes. The
 * activity finishes at once if an extra is missing or invalid or no stored copy exists. A
 * background thread decodes the bitmap and hands it to the UI thread, which sets mPictureLoaded;
 * until then both click targets ignore taps.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;

import java.net.URL;

public class PictureAdActivity extends Activity implements View.OnClickListener
{
	public static final String EXTRA_PICTURE_URL = "com.dordavex.ad.EXTRA_PICTURE_URL";
	public static final String EXTRA_CLICK_URI = "com.dordavex.ad.EXTRA_CLICK_URI";

    private URL mPictureUrl;
    private String mClickUri;
    private ImageView mPictureView;
    private ImageView mCloseView;
    private boolean mPictureLoaded = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

		Intent i = getIntent();
		String pictureUrl = i.getStringExtra(EXTRA_PICTURE_URL);
		String clickUri = i.getStringExtra(EXTRA_CLICK_URI);

		// A null or malformed picture URL throws here and leaves both fields null, so the check
		// below finishes the activity; the click URI is kept only when the URL parses.
		try
		{
			mPictureUrl = new URL(pictureUrl);
			mClickUri = clickUri;
		}
		catch (Exception e)
		{
			if (WLND.sTestMode)
				e.printStackTrace();
		}

		if (mPictureUrl == null || TextUtils.isEmpty(mClickUri)
				|| PictureLoader.hasPictureOnSdcard(mPictureUrl) == false)
		{
			finish();
			return;
		}
		
        // The fullscreen flag and the no-title feature are set before setContentView, as Android
        // requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPictureView = new ImageView(this);
		mPictureView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mPictureView.setOnClickListener(this);

		mCloseView = new ImageView(this);
		// A full-width strip 80 pixels high at the top, added after the picture so it lies above
		// it and takes taps in that area as a close control.
		mCloseView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 80));
		mCloseView.setOnClickListener(this);
		
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		frameLayout.addView(mPictureView);
		frameLayout.addView(mCloseView);
		frameLayout.setForegroundGravity(Gravity.TOP);
        
        setContentView(frameLayout);
        loadPictureAd();
        
        WLND.onActivityCreate(this, false);
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		WLND.onActivityResume(this);
	}

	@Override
	protected void onPause()
	{
		WLND.onActivityPause(this);
		super.onPause();
	}

    private void loadPictureAd() {
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
    			final Bitmap bitmap = PictureLoader.getPictureFormSdcard(mPictureUrl);
    			// A missing bitmap ends the activity from this worker thread.
    			if (bitmap == null)
    			{
    				finish();
    			}
    			else
    			{
    				final Drawable picture = new BitmapDrawable(bitmap);
					// Skips the UI update if the activity is already finishing, for example after
					// a back press during decoding.
					if(!isFinishing()){
						runOnUiThread(new Runnable(){
							@Override
							public void run(){
								mPictureView.setBackgroundDrawable(picture);
								// Set only on the UI thread, so onClick sees true once the picture
								// is visible.
								mPictureLoaded = true;
								MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_CUSTOM_PICTURE_AD, "show<" + mClickUri + ">");
							}
						});
					}
    			}
    		}
    	}).start();
    }

	@Override
	public void onClick(View v)
	{
		if(v == mPictureView && mPictureLoaded) {
			ComUtils.openCustomUrl(mClickUri);
			MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_CUSTOM_PICTURE_AD, "click<" + mClickUri + ">");
			finish();
		} else if(v == mCloseView && mPictureLoaded) {
			finish();
		}
		
	}
}
