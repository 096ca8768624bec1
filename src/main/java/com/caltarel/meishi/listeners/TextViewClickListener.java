/*
 * Click listener extended with a callback that receives the clicked TextView.
 */
package com.caltarel.meishi.listeners;

import android.view.View;
import android.widget.TextView;

public interface TextViewClickListener extends View.OnClickListener {
    public void onTextClicked(TextView textView);
}
