/*
 * Builds a sliding drawer of promoted apps inside a ViewGroup that the caller supplies. initialize
 * reads a comma-separated id list from an Umeng string parameter and turns it into an array of
 * unique ids in random order. That array drives the list adapter, whose rows and clicks look up
 * each id's name, description, icon URL and link under Umeng key prefixes. Icons come from a
 * single PictureLoader, which the scroll listener pauses during flings. open, close and isOpened
 * act on the drawer only after initialize has returned true, and destroy releases the loader.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

public class OurMarket implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener
{
	private SlidingDrawer mSlidingDrawer;
	private ListView mAppList;
	private Button mHide;
	private Button mMore;
	private Activity mActivity;
	private PictureLoader mIconLoader;
	
	/**
	 * Unique ad ids in random order; each array index is also the list position that getView and
	 * onItemClick use.
	 */
	private String[] mAdIds;

	/**
	 * Returns false when an input is null, the just-installed or build check fails, or the id list
	 * yields nothing. Any exception while building the view also returns false, possibly after
	 * root was already added to parent. A showAlways of true skips only the just-installed check.
	 */
	public boolean initialize(Activity context, ViewGroup parent, boolean showAlways)
	{
		try
		{
			if (context == null || parent == null)
			{
				if (WLND.sTestMode)
					Log.d("activity=NULL || rootLayout=NULL, do not show our market.");
				return false;
			}
			

			if(!showAlways && ComUtils.isJustInstalled()) {
				if (WLND.sTestMode)
				    Log.d("showAlways=false isJustInstalled=true, do not show our market.");
				return false;
			}
			
			if(!ComUtils.isShowAdBuild()) {
			    if (WLND.sTestMode)
				    Log.d("isShowAdBuild=FALSE, do not show ourmarket ad.");
				return false;
			}

			mActivity = context;
			
			boolean ischinese = ComUtils.isChinese();
			
			// The parameter key depends only on ComUtils.isChinese(); the ids found under it are
			// later appended to the per-ad key prefixes.
			String keyId = ischinese ? "39" : "38";

			String appIds = Umeng.getStringParam(keyId, null);
			mAdIds = generateAdIds(appIds);
			
			if(mAdIds == null || mAdIds.length < 1) {
				return false;
			}
			

			mIconLoader = new PictureLoader(ComUtils.getResId("drawable", "dordavex_icon_def"));
			mIconLoader.resume();

			View root = LayoutInflater.from(context).inflate(ComUtils.getResId("layout", "dordavex_app_extend"), null);
			parent.addView(root);

			mSlidingDrawer = (SlidingDrawer) root.findViewById(ComUtils.getResId("id", "dordavex_slidingdrawer"));
			mAppList = (ListView) root.findViewById(ComUtils.getResId("id","dordavex_app_list"));
			mHide = (Button) root.findViewById(ComUtils.getResId("id","dordavex_hide"));
			mMore = (Button) root.findViewById(ComUtils.getResId("id","dordavex_more"));

			// The adapter reads mAdIds, so it must be set after generateAdIds has filled that
			// field.
			mAppList.setAdapter(new GridItemAdapter(context));
			mAppList.setOnItemClickListener(this);
			mAppList.setOnScrollListener(this);
			mHide.setOnClickListener(this);
			mMore.setOnClickListener(this);

			if (WLND.sTestMode)
				Log.d("show our market.");

			return true;
		}
		catch (Exception e)
		{
			if (WLND.sTestMode)
				e.printStackTrace();
		}

		return false;
	}

	private class GridItemAdapter extends BaseAdapter
	{
		private Context mContext;

		public GridItemAdapter(Context context)
		{
			mContext = context;
		}

		public int getCount()
		{
			// Gives zero rows when initialize never produced ids.
			return mAdIds == null ? 0 : mAdIds.length;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;

			// A recycled row reuses the Holder stored as its view tag, so findViewById runs once
			// per inflated row.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(ComUtils.getResId("layout", "dordavex_app_item"),null);

				holder = new Holder();
				convertView.setTag(holder);

				holder.icon = (ImageView) convertView.findViewById(ComUtils.getResId("id", "dordavex_icon"));
				holder.name = (TextView) convertView.findViewById(ComUtils.getResId("id", "dordavex_name"));
				holder.content = (TextView) convertView.findViewById(ComUtils.getResId("id", "dordavex_content"));
				holder.action = (Button) convertView.findViewById(ComUtils.getResId("id", "dordavex_action"));
			}
			else
				holder = (Holder) convertView.getTag();
			
			String name = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_NAME+mAdIds[position], null);
			String content = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_DESCRIPTION+mAdIds[position], null);
			String icon = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_ICON_URL + mAdIds[position], null);
			
			URL iconUrl = null;
			// A missing or unparsable icon address leaves iconUrl null, and that null is passed to
			// loadPhoto as is.
			try {
				iconUrl = new URL(icon);
			} catch(Exception e) {}
			
			mIconLoader.loadPhoto(holder.icon, iconUrl);

			holder.name.setText(name);
			holder.content.setText(content);

			return convertView;
		}

		private final class Holder
		{
			public ImageView icon;
			public TextView name;
			public TextView content;
			public Button action;
		}
	}

	public void open()
	{
		// Exceptions are caught here, including the NullPointerException when initialize never
		// created the drawer, so the show event is logged only after animateOpen returns normally.
		try
		{
			mSlidingDrawer.animateOpen();
			MobclickAgent.onEvent(mActivity, Umeng.EVENT_ID_CUSTOM_OUR_MARKET, "show");

			if (WLND.sTestMode)
				Log.d(null);
		}
		catch (Exception e)
		{
			if (WLND.sTestMode)
				e.printStackTrace();
		}
	}

	public boolean isOpened()
	{
		try
		{
			// Gives false instead of throwing when the drawer does not exist.
			return mSlidingDrawer.isOpened();
		}
		catch (Exception e)
		{
			if (WLND.sTestMode)
				e.printStackTrace();
		}

		return false;
	}

	public void close()
	{
		try
		{
			mSlidingDrawer.animateClose();

			if (WLND.sTestMode)
				Log.d(null);
		}
		catch (Exception e)
		{
			if (WLND.sTestMode)
				e.printStackTrace();
		}
	}

	public void destroy()
	{
		// The null check covers an initialize that returned before it created the loader.
		if (mIconLoader != null)
			mIconLoader.destroy();

		if (WLND.sTestMode)
			Log.d("mIconLoader=" + mIconLoader);
	}

	public SlidingDrawer getSlidingDrawer()
	{
		return mSlidingDrawer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// The row index maps one to one onto mAdIds; a missing parameter gives a null url, which
		// is still logged and passed to openCustomUrl.
		String url = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_URI + mAdIds[index], null);
		MobclickAgent.onEvent(mActivity, Umeng.EVENT_ID_CUSTOM_OUR_MARKET, "click<" + url + ">");

		ComUtils.openCustomUrl(url);
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Calls pause() while the list flings and resume() when it is idle or touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			mIconLoader.pause();
		else
			mIconLoader.resume();
	}
    
	// Splits the comma-separated ids (full-width commas too), drops duplicates and shuffles them
	private String[] generateAdIds(String adIds) {
		// Null or empty input returns null, which initialize treats like an empty list.
		if (TextUtils.isEmpty(adIds)) {
			return null;
		}
		
		// Example: "a，b,a" becomes "a,b,a", splits into [a, b, a], the set keeps {a, b}, and the
		// result holds both ids in random order.
		adIds = adIds.replace('，', ',');
		String[] array = adIds.split(",");
		if(array == null || array.length < 1) {
			return null;
		}
		
		HashSet<String> set = new HashSet<String>();
		for(int i = 0; i < array.length; i++) {
			set.add(array[i]);
		}
		
		ArrayList<String> list = new ArrayList<String>(set);
	    String[] result = new String[list.size()];
	    for(int i = 0; i < result.length && list.size() > 0; i++){
	    	// Math.random() lies in [0,1), so index falls in 0..size-1; because the chosen element
	    	// is removed, each id fills exactly one slot.
	    	int index = (int)(Math.random() * list.size());
	    	result[i] = list.remove(index);
	    }
	    return result;
	}
}
