/*
 * Shows the promoted-app drawer in a title-less activity. It creates OurMarket with showAlways
 * true, opens the drawer and finishes once the user closes it. If initialize fails or no drawer
 * exists, it finishes and opens a random default website instead. Lifecycle calls are forwarded to
 * WLND, and onDestroy releases the drawer's icon loader.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

public class OurMarketActivity extends Activity
{
	private OurMarket mOurMarket;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which runs at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mOurMarket = new OurMarket();

		boolean ret = mOurMarket.initialize(this, linear, true);
		SlidingDrawer drawer = mOurMarket.getSlidingDrawer();

		if (!ret || drawer == null)
		{
			finish();
			ComUtils.openCustomUrl(ComUtils.getRandomDefaultWebsite());
		}
		else
		{
			mOurMarket.open();
			drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
			{
				@Override
				public void onDrawerClosed()
				{
					finish();
				}
			});
		}

		setContentView(linear);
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

	@Override
	protected void onDestroy()
	{
		if (mOurMarket != null)
			mOurMarket.destroy();

		super.onDestroy();
	}
}
