// Stand-in for Universal Image Loader's FailReason (short name); carries the served FailReason's type and cause.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {
	public b_2(FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
