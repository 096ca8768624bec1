// Stand-in for Universal Image Loader's QueueProcessingType (short name); maps onto the served enum.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
	LIFO;

	public QueueProcessingType toServed() {
		return QueueProcessingType.valueOf(name());
	}
}
