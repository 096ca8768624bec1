// Stand-in for the font library's config (short name): default font path and the attribute naming a view's own font.
package c.a.a.a;

public class b {
	private static b defaultConfig = new b(null, 0);

	private final String fontPath;
	private final int attrId;

	private b(String fontPath, int attrId) {
		this.fontPath = fontPath;
		this.attrId = attrId;
	}

	/** initDefault(config) */
	public static void a(b config) {
		defaultConfig = config;
	}

	public static b get() {
		return defaultConfig;
	}

	public String getFontPath() {
		return fontPath;
	}

	public int getAttrId() {
		return attrId;
	}

	/** Builder */
	public static class a {
		private String fontPath;
		private int attrId;

		/** setDefaultFontPath */
		public a a(String fontPath) {
			this.fontPath = fontPath;
			return this;
		}

		/** setFontAttrId */
		public a a(int attrId) {
			this.attrId = attrId;
			return this;
		}

		/** build */
		public b c() {
			return new b(fontPath, attrId);
		}
	}
}
