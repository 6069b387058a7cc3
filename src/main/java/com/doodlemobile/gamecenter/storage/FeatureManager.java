package com.doodlemobile.gamecenter.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The features the game center showed last: files kept in the app's "features" folder, read into
 * FeatureFiles, and the views that show them.
 */
public final class FeatureManager {
	public static List featureViews = new ArrayList();
	public static List<FeatureFile> features = new ArrayList<FeatureFile>();

	/**
	 * @return whether any feature was read
	 */
	public static Boolean loadFeatures(Context context) {
		List<FeatureFile> loaded = new ArrayList<FeatureFile>();
		File[] files = new File(context.getFilesDir(), "features").listFiles();
		if (files != null) {
			for (File file : files) {
				byte[] content = FileUtils.readFile(file.getPath());
				if (content != null) {
					loaded.add(new FeatureFile(file.getName(), null, null, file.getPath(), content));
				}
			}
		}
		features = loaded;
		return !loaded.isEmpty();
	}
}
