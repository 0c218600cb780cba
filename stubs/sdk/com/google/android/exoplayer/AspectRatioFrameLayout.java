// Small working replacement for ExoPlayer r1's AspectRatioFrameLayout: a FrameLayout that shrinks its
// measured width or height to match the aspect ratio (width / height) set with setAspectRatio.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    private float mAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (mAspectRatio != widthHeightRatio) {
            mAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Also returns for a zero measured size or a negative ratio; ExoPlayer r1 returns only
        // when the ratio is unset (zero).
        if (mAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        float diff = mAspectRatio / ((float) width / height) - 1;
        if (Math.abs(diff) <= 0.01f) {
            return;
        }
        if (diff > 0) {
            height = (int) (width / mAspectRatio);
        } else {
            width = (int) (height * mAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
