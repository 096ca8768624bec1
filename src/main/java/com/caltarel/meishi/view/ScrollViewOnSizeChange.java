/*
 * Posts message -1 to an attached handler when the view grows taller after its first layout. It
 * sends on every second growth, or on each growth while setFLAG(true) is in effect, and the count
 * is cleared after each send or by resetCount.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 高度变大时（非首次布局）计数，计数超过1次或 setFLAG(true) 时向 handler 发送消息 -1
 */
public class ScrollViewOnSizeChange extends ScrollView
{
    public ScrollViewOnSizeChange(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScrollViewOnSizeChange(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollViewOnSizeChange(Context context)
    {
        super(context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // An old height of 0 marks the first layout and is ignored; shrinks neither count nor
        // reset.
        if (oldh != 0)
        {
            if (oldh < h && handler != null)
            {
                // Growth is counted only while a handler is set; with forceSend off, two growths
                // take the count to 1 and then 2, which sends and resets it to 0.
                changeCount++;
                if (changeCount > 1 || forceSend)
                {
                    handler.sendEmptyMessage(-1);
                    changeCount = 0;
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    Handler handler;

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    int changeCount;

    public void resetCount()
    {
        changeCount = 0;
    }

    boolean forceSend;

    public void setFLAG(boolean forceSend)
    {
        this.forceSend = forceSend;
    }
}
