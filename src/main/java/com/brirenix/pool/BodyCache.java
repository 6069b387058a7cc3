/*
 * Caches textures by integer id in a static map, so each id is loaded and queued once, until it is
 * removed or the whole cache is cleared.
 */
package com.brirenix.pool;

import com.privalor.basket.resource.ResourceStream;
import com.privalor.basket.resource.Texture;
import java.util.HashMap;

public final class BodyCache {
	private static HashMap cache = new HashMap();
	public static Texture get (int id) {
		Texture value;
		if (cache.containsKey(id)) {
			value = (Texture) cache.get(id);
		}
		else {
			value = new Texture (new ResourceStream(id));
			// Queued before caching, so every later hit returns the same queued instance.
			value.queue();
			cache.put(id, value);
		}
		return value;
	}
	public static void clear() {
		cache.clear();
	}
	public static void remove(int id) {
		if (cache.containsKey(id)) cache.remove(Integer.valueOf(id));
	}
}
