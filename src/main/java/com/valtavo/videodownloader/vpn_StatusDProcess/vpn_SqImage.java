/*
 * ImageView that stays square: it measures normally, then reports its measured width as its height
 * as well.
 */
package com.valtavo.videodownloader.vpn_StatusDProcess;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class vpn_SqImage extends ImageView {
    public vpn_SqImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height always follows width, so a view measured at 300 by 120 ends up 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
