/*
 * Long-click listener that always returns false, so it never consumes the event.
 */
package com.caltarel.meishi.adapter;

import android.view.View;

public class EmptyLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    
}
