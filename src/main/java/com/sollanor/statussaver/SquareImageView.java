/*
 * An image view that always reports a square size, with both sides equal to the width from the
 * standard measurement.
 */
package com.sollanor.statussaver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth holds the width allowed by the parent; for example,
        // a width of 320 becomes 320 by 320.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // make the view square, using the measured width for both sides
        widthMeasureSpec = this.getMeasuredWidth();
        this.setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
