// Stand-in for the font library's typeface cache (short name): loads a Typeface from assets once per path.
package c.a.a.a;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class i {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	private i() {
	}

	/** load(assets, path): the typeface, or null when the asset can't be read */
	public static Typeface a(AssetManager assets, String path) {
		synchronized (cache) {
			if (cache.containsKey(path)) {
				return cache.get(path);
			}
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(assets, path);
			} catch (Exception e) {
				Log.w("Font", "Can't create typeface from asset " + path, e);
			}
			cache.put(path, typeface);
			return typeface;
		}
	}
}
