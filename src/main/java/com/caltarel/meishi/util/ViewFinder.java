/*
 * Caches child-view lookups per parent in a SparseArray kept as the parent's tag, so findViewById
 * runs once per id.
 */
package com.caltarel.meishi.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 查找View的工具类，参考ListView中的ViewHolder，用保存在父View的tag中的SparseArray缓存子View。
 * 
 *
 */
public class ViewFinder {
 
  public static <T extends View> T findCachedView(View parentView, int id) {
    // The tag must be null or this SparseArray; any other tag object fails the cast.
    SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
    if (viewHolder == null) {
      viewHolder = new SparseArray<View>();
      parentView.setTag(viewHolder);
    }
    View childView = viewHolder.get(id);
    if (childView == null) {
      childView = parentView.findViewById(id);
      viewHolder.put(id, childView);
    }
    return (T) childView;
  }
}
