package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nornera.android.core.util.AndroidSupportDependencyHelper;
import com.nornera.android.core.util.ScreenHelper;

public final class ViewUtils
{
    /**
     * One static scratch rect reused by getVisibilityState to avoid an allocation per call;
     * concurrent calls would share it.
     */
    private static final Rect visibleRect = new Rect();

    /**
     * True only when the view was actually removed from a ViewGroup parent; a null view or other
     * parent type is left alone.
     */
    public static boolean removeFromParent(View view)
    {
        boolean result = false;
        if(view != null)
        {
            if(view.getParent() != null && view.getParent() instanceof ViewGroup)
            {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                result = true;
            }
        }
        return result;
    }

    /**
     * Every ancestor is checked, so a scroll container anywhere above the view counts.
     * RecyclerView is tested only when the support library is present, so the class is never
     * touched otherwise.
     */
    public static boolean isInScrollContainer(@Nullable View view)
    {
        boolean result = false;
        if(view != null)
        {
            ViewParent parent = view.getParent();
            while(parent != null)
            {
                if(parent instanceof ScrollView ||
                        parent instanceof ListView ||
                        parent instanceof GridView ||
                        (AndroidSupportDependencyHelper.isRecyclerViewAvailable() && parent instanceof RecyclerView))
                {
                    result = true;
                    break;
                }
                parent = parent.getParent();
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListener(@Nullable ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if(viewTreeObserver != null)
        {
            // removeOnGlobalLayoutListener exists only from API 16; older releases need the
            // deprecated name.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                viewTreeObserver.removeGlobalOnLayoutListener(listener);
            }
            else
            {
                viewTreeObserver.removeOnGlobalLayoutListener(listener);
            }
        }
    }


    public static boolean isAttached(@Nullable View view)
    {
        boolean result = false;

        if(view != null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                result = view.isAttachedToWindow();
            }
            else
            {
                // Before KitKat there is no isAttachedToWindow; a view has a Handler only while
                // attached.
                result = view.getHandler() != null;
            }
        }

        return result;
    }

    /**
     * Fills rect in screen coordinates, e.g. a 100x50 view at (20, 300) gives (20, 300, 120, 350).
     * Rect is untouched when view is null.
     */
    public static boolean getRectOnScreen(@Nullable View view, Rect rect)
    {
        boolean result = false;

        if(view != null)
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            rect.set(location[0],
                    location[1],
                    location[0] + view.getWidth(),
                    location[1] + view.getHeight());
            result = true;
        }

        return result;
    }

    /**
     * With a threshold of 0 state 2 never occurs, so any result other than 1 means viewable.
     */
    public static boolean isViewable(@Nullable View view)
    {
        return getVisibilityState(view, 0) != 1;
    }

    /**
     * Returns 1 when not visible at all, 2 when visible but covering less than the given
     * percentage of its area, 3 otherwise. A percentage of 0 or less skips the area test.
     */
    public static int getVisibilityState(@Nullable View view, int percentageToConsiderVisible)
    {
        // If there is no view, it is not visible
        if(view == null)
        {
            return 1;
        }

        // If the view is not visible within its hierarchy, we stop here
        if(view.getWindowVisibility() != View.VISIBLE ||
                !isAttached(view) ||
                !ScreenHelper.isScreenOn(view.getContext()))
        {
            return 1;
        }

        View currentView = view;
        Object parent = currentView;

        // If any of the parent views are not visible
        while(parent instanceof View)
        {
            currentView = (View) parent;
            // If any view in the hierarchy is not VISIBLE
            if(currentView.getVisibility() != View.VISIBLE)
            {
                // this is not visible and we stop here
                return 1;
            }
            // If a view has no alpha, it is invisible according to the user perspective.
            else if(currentView.getAlpha() <= 0)
            {
                return 1;
            }
            parent = currentView.getParent();
        }

        // On API 23 and below, a hierarchy that ends without a root parent is treated as not visible
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M &&
                view.getVisibility() == View.VISIBLE &&
                parent == null)
        {
            return 1;
        }

        // Now we try to check the visibility by unraveling the view's global visible rect.
        // This rectangle is a result of all the views above it being shown but taking into account
        // possible transformations (scroll, crop, ect)
        if(!view.getGlobalVisibleRect(visibleRect))
        {
            return 1;
        }

        if(percentageToConsiderVisible > 0)
        {
            // Areas use long so large dimensions cannot overflow int. Example: 100x100 view,
            // 100x40 visible, threshold 50: 4000*100 = 400000 < 10000*50 = 500000, so state 2.
            long visibleArea = (long) visibleRect.height() * (long) visibleRect.width();
            long viewArea = (long) view.getHeight() * (long) view.getWidth();
            // A zero-area view skips the comparison and is reported as visible.
            if(viewArea > 0L &&
                    visibleArea * 100L < viewArea * (long) percentageToConsiderVisible)
            {
                return 2;
            }
        }

        // If no conditions were met, the view is visible
        return 3;
    }

    /**
     * Walks up from child itself, so child equal to ancestor counts. resultForNullChild is the result
     * only when child is null.
     */
    public static boolean isDescendantOf(View ancestor, View child, boolean resultForNullChild)
    {
        boolean isDescendant = resultForNullChild;

        if(child != null)
        {
            isDescendant = false;
            Object possibleParent = child;
            while(possibleParent instanceof View)
            {
                View currentView = (View) possibleParent;
                if(currentView == ancestor)
                {
                    isDescendant = true;
                    break;
                }
                possibleParent = currentView.getParent();
            }
        }

        return isDescendant;
    }
}
