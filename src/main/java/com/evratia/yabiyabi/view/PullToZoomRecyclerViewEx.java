/*
 * Makes a RecyclerView's header stretch while the list is pulled down at its top, then spring back
 * on release. The base class drives the gesture: it asks isReadyForPullStart, calls
 * pullHeaderToZoom with the pull distance while dragging, and calls smoothScrollToTop on release.
 * The zoom and header views sit stacked in one FrameLayout whose height changes through its layout
 * params. The resting height comes from setHeaderLayoutParams, which must be called before any
 * pull. ScalingRunnable animates the height back by reposting itself on this view.
 */
package com.evratia.yabiyabi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.evratia.yabiyabi.R;

/**
 * Pull-to-zoom around a RecyclerView (id main_list). The zoom view and the header view sit in one
 * container, which the list's adapter shows as its header row; the adapter is not wrapped here.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {
    private static final Interpolator sInterpolator = new DecelerateInterpolator();

    private FrameLayout mHeaderContainer;
    /**
     * Resting height of the container, taken from the params passed to setHeaderLayoutParams; it
     * stays 0 until then.
     */
    private int mHeaderHeight;
    private ScalingRunnable mScalingRunnable;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = new FrameLayout(context);
        mScalingRunnable = new ScalingRunnable();
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        // The fixed id lets screens find the inner list with findViewById(R.id.main_list).
        recyclerView.setId(R.id.main_list);
        return recyclerView;
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    @Override
    public void setHeaderView(View headerView) {
        if (headerView != null) {
            mHeaderView = headerView;
            updateHeaderView();
        }
    }

    @Override
    public void setZoomView(View zoomView) {
        if (zoomView != null) {
            mZoomView = zoomView;
            updateHeaderView();
        }
    }

    private void updateHeaderView() {
        // Rebuilding from scratch keeps the zoom view below the header view in the FrameLayout,
        // whichever setter ran last.
        mHeaderContainer.removeAllViews();
        if (mZoomView != null) {
            mHeaderContainer.addView(mZoomView);
        }
        if (mHeaderView != null) {
            mHeaderContainer.addView(mHeaderView);
        }
    }

    /**
     * The container's params, used by the adapter's header row.
     */
    public void setHeaderLayoutParams(StaggeredGridLayoutManager.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        // This must be a fixed pixel height: MATCH_PARENT or WRAP_CONTENT would store a negative
        // value, and startAnimation would then never animate.
        mHeaderHeight = layoutParams.height;
    }

    public View getHeaderContainer() {
        return mHeaderContainer;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        // A new drag stops a running spring-back, so the two do not fight over the height.
        if (!mScalingRunnable.isFinished()) {
            mScalingRunnable.abortAnimation();
        }
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Example: a resting height of 600 and a pull of -150 give a height of 750.
        lp.height = Math.abs(newScrollValue) + mHeaderHeight;
        mHeaderContainer.setLayoutParams(lp);
    }

    @Override
    protected void smoothScrollToTop() {
        mScalingRunnable.startAnimation(200);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Only when the list is scrolled to its very top
        return !mRootView.canScrollVertically(-1);
    }

    /**
     * Shrinks the header container back to its resting height.
     */
    class ScalingRunnable implements Runnable {
        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;

        void abortAnimation() {
            mIsFinished = true;
        }

        boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void run() {
            if (!mIsFinished && mScale > 1.0f) {
                // Example: a release at 750 over 600 gives mScale 1.25. At half the duration the
                // decelerate curve gives 0.75, so scale is 1.25 - 0.25 * 0.75 = 1.0625 and the
                // height is 637.
                float f = ((float) (SystemClock.uptimeMillis() - mStartTime)) / mDuration;
                float scale = mScale - (mScale - 1.0f) * sInterpolator.getInterpolation(Math.min(f, 1.0f));
                ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
                lp.height = (int) (scale * mHeaderHeight);
                mHeaderContainer.setLayoutParams(lp);
                // The last frame uses f clamped to 1, so the height lands exactly on
                // mHeaderHeight.
                if (f >= 1.0f) {
                    mIsFinished = true;
                } else {
                    // Reposting on this view runs the next step on the UI thread until the
                    // duration is used up.
                    post(this);
                }
            }
        }

        void startAnimation(long duration) {
            // Without a known resting height there is nothing to scale against, and the ratio
            // below would divide by zero.
            if (mHeaderHeight <= 0) {
                return;
            }
            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            // This is the ratio of current to resting height; at 1 or less run changes nothing.
            mScale = ((float) mHeaderContainer.getLayoutParams().height) / mHeaderHeight;
            mIsFinished = false;
            post(this);
        }
    }
}
