package com.paypal.android.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the images bundled in PayPal's library, which are not had here: each image, named by
 * its offset and length in the bundle, is a plain 20 x 20 square of a colour of its own.
 */
public final class ImageLoader {
	public static Drawable loadDrawable(int offset, int length) {
		GradientDrawable square = new GradientDrawable();
		square.setColor(0xff000000 | ((offset * 31 + length) & 0xffffff));
		square.setSize(20, 20);
		return square;
	}
}
