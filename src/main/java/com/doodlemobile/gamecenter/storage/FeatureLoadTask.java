/*
 * Loads features off the UI thread through FeatureManager.loadFeatures, then on the UI thread
 * refreshes every registered FeatureView when loading reported true.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.doodlemobile.gamecenter.FeatureView;

final class FeatureLoadTask extends AsyncTask {
	 @Override
	protected final Object doInBackground(Object... params) {
		// Expects a Context array, as in execute(new Context[]{ctx}); with execute(ctx) the params
		// array is an Object[] and this cast fails.
		Context context = ((Context []) params)[0];
		
		return FeatureManager.loadFeatures(context);
	}

	@Override
	protected final void onPostExecute(Object result) {
			Boolean loaded = (Boolean) result;
			try {
				if (loaded) {
					 int size=FeatureManager.featureViews.size();
					 for(int i=0;i<size;i++){
						 ((FeatureView)FeatureManager.featureViews.get(i)).refresh();
					 }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
