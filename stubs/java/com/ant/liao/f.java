// Stand-in for the GIF view library's GifImageType (short name): how the image shows while it is decoded.
package com.ant.liao;

public enum f {
	/** show the first frame until the animation can play */
	COVER
}
