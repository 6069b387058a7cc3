/*
 * Home-screen widget provider that, on each update, gives every widget instance the same layout,
 * with a tap on its root view launching the Main activity in the launcher category.
 */
package com.brirenix.pool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {

		
		final int N = appWidgetIds.length;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.launcher_widget);
		
		Intent intent = new Intent();
		intent.setClass(context, Main.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// All widgets share one pending intent, since the request code is always 0 and the intent
		// is the same; FLAG_CANCEL_CURRENT cancels the earlier one and creates a fresh one on each
		// update.
		views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

		for (int i = 0; i < N; i++) {
		    int appWidgetId = appWidgetIds[i];
		    manager.updateAppWidget(appWidgetId, views);
		}
		
	}

}
