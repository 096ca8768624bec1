// Stand-in for the font library's context wrapper (short name): its inflater sets the configured font on each TextView it inflates.
package c.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class c_2 extends ContextWrapper {
	private LayoutInflater inflater;

	private c_2(Context base) {
		super(base);
	}

	/** wrap(base) */
	public static c_2 a(Context base) {
		return new c_2(base);
	}

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new FontInflater(LayoutInflater.from(getBaseContext()), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}

	private static class FontInflater extends LayoutInflater {
		private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app." };

		FontInflater(LayoutInflater original, Context context) {
			super(original, context);
			// This stub installs its font factory only when no Factory2 is set yet, so an inflater
			// that already has one gets no fonts. The real library instead wraps the factories
			// already set.
			if (getFactory2() == null) {
				setFactory2(new FontFactory());
			}
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext) {
			return new FontInflater(this, newContext);
		}

		@Override
		protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
			for (String prefix : PREFIXES) {
				try {
					View view = createView(name, prefix, attrs);
					if (view != null) {
						return view;
					}
				} catch (ClassNotFoundException e) {
					// try the next prefix
				}
			}
			return super.onCreateView(name, attrs);
		}

		private class FontFactory implements LayoutInflater.Factory2 {
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				if ("fragment".equals(name) || "include".equals(name) || "merge".equals(name)
						|| "requestFocus".equals(name) || "tag".equals(name) || "blink".equals(name)) {
					return null;
				}
				View view = null;
				try {
					if (name.indexOf('.') >= 0) {
						view = createView(context, name, null, attrs);
					} else {
						for (String prefix : PREFIXES) {
							try {
								view = createView(context, name, prefix, attrs);
								break;
							} catch (ClassNotFoundException e) {
								// try the next prefix
							}
						}
					}
				} catch (Exception e) {
					return null;
				}
				if (view instanceof TextView) {
					applyFont((TextView) view, context, attrs);
				}
				return view;
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		}

		private static void applyFont(TextView view, Context context, AttributeSet attrs) {
			b config = b.get();
			String path = null;
			if (config.getAttrId() != 0 && attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { config.getAttrId() });
				path = a.getString(0);
				a.recycle();
			}
			if (path == null) {
				path = config.getFontPath();
			}
			if (path == null) {
				return;
			}
			Typeface typeface = i.a(context.getAssets(), path);
			if (typeface != null) {
				view.setTypeface(typeface);
			}
		}
	}
}
