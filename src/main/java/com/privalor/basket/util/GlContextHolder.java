/*
 * Records the context passed to setContext in static fields, also keeping it as a Gl20Object when
 * its version is at least 131072, otherwise as a Gl10Object.
 */
package com.privalor.basket.util;

import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.opengl.GlContext;

public final class GlContextHolder {
	public static Gl20Object currentGl20;
	private static Gl10Object currentGl10;
	public static GlContext currentContext;

	public static void setContext(GlContext context) {
		currentContext = context;
		if (context.getVersion() >= 131072) {
			currentGl20 = (Gl20Object) context;
		} else {
			currentGl10 = (Gl10Object) context;
		}
	}
}
