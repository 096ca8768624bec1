/*
 * One shared instance does the work in chooseSize; the other three public methods pass straight to
 * it, and the two 4:3 ones fix the ratio at 4/3.
 */
package com.caltarel.meishi.util;

import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a camera preview or picture size: the narrowest size at least minWidth wide whose
 * width / height is within 0.05 of the wanted ratio; failing that, the widest size of that ratio;
 * failing that, the widest size offered.
 */
public class CameraSizeChooser {

	private static final float RATIO_TOLERANCE = 0.05f;
	private static final float RATIO_4_3 = 4f / 3f;
	private static CameraSizeChooser instance;

	/**
	 * Orders by width, then height, ascending, so the scan in chooseSize meets the narrowest sizes
	 * first.
	 */
	private final Comparator<Size> byWidth = new Comparator<Size>() {
		@Override
		public int compare(Size lhs, Size rhs) {
			if (lhs.width != rhs.width) {
				return lhs.width < rhs.width ? -1 : 1;
			}
			return lhs.height == rhs.height ? 0 : (lhs.height < rhs.height ? -1 : 1);
		}
	};

	private CameraSizeChooser() {
	}

	public static synchronized CameraSizeChooser getInstance() {
		if (instance == null) {
			instance = new CameraSizeChooser();
		}
		return instance;
	}

	public Size chooseSize(List<Size> sizes, int minWidth, float ratio) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Sorts a copy, so the caller's list keeps its order.
		List<Size> sorted = new ArrayList<Size>(sizes);
		Collections.sort(sorted, byWidth);
		Size widestOfRatio = null;
		for (Size size : sorted) {
			// height > 0 avoids dividing by zero. For example, 1280x960 gives 1.333, within 0.05
			// of 4/3; 1280x720 gives 1.778 and is skipped.
			if (size.height > 0 && Math.abs((float) size.width / size.height - ratio) <= RATIO_TOLERANCE) {
				if (size.width >= minWidth) {
					return size;
				}
				// Because the list is ascending, the last match kept here is the widest size of
				// the ratio that is still below minWidth.
				widestOfRatio = size;
			}
		}
		// If only 16:9 sizes are offered for a 4:3 request, this returns the last sorted size, the
		// widest of all.
		return widestOfRatio != null ? widestOfRatio : sorted.get(sorted.size() - 1);
	}

	public Size chooseSizeForRatio(List<Size> sizes, int minWidth, float ratio) {
		return chooseSize(sizes, minWidth, ratio);
	}

	public Size pickPreviewSize43(List<Size> sizes, int minWidth) {
		return chooseSize(sizes, minWidth, RATIO_4_3);
	}

	public Size pickPictureSize43(List<Size> sizes, int minWidth) {
		return chooseSize(sizes, minWidth, RATIO_4_3);
	}
}
