/*
 * ViewPager that can ignore the user's swipes while still allowing page changes made in code.
 */
package app.uk.co.incase.willans.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be locked; pages then change only through setCurrentItem.
 */
public class LockableViewPager extends ViewPager {
    /**
     * False by default, so the pager swipes normally until it is locked.
     */
    private boolean swipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, returns false before the superclass sees the event, so no drag begins.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting while locked lets touches reach the page's own views.
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }
}
