package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.doodlemobile.gamecenter.FeatureView;

final class FeatureLoadTask extends AsyncTask {
	 @Override
	protected final Object doInBackground(Object... arg0) {
		Context context = ((Context []) arg0)[0];
		
		return FeatureManager.loadFeatures(context);
	}

	@Override
	protected final void onPostExecute(Object result) {
			Boolean re = (Boolean) result;
			try {
				if (re) {
					 int size=FeatureManager.featureViews.size();
					 for(int i=0;i<size;i++){
						 ((FeatureView)FeatureManager.featureViews.get(i)).refresh();
					 };
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
