/*
 * Checks ViewUtils' visibility and hierarchy helpers on views attached to a real activity window.
 * setUp sets the Robolectric property that marks windows visible before building the activity, and
 * tearDown clears it so other tests are unaffected. addView idles the main looper after each
 * change so that layout has run and the views have real sizes before any check.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest
{
    /**
     * Robolectric system property; it must be set before buildActivity for the activity's window
     * to count as visible.
     */
    private static final String WINDOWS_VISIBLE = "robolectric.areWindowsMarkedVisible";

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp()
    {
        // The window manager shows the activity's window, as on a phone.
        System.setProperty(WINDOWS_VISIBLE, "true");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown()
    {
        System.clearProperty(WINDOWS_VISIBLE);
    }

    private View addView(FrameLayout parent, int width, int height)
    {
        View view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        // Idling runs the pending layout pass, so the new view has its size before it is measured
        // for visibility.
        shadowOf(getMainLooper()).idle();
        return view;
    }

    @Test
    public void visibilityStateFollowsHierarchyAndVisibleArea()
    {
        FrameLayout parent = new FrameLayout(activity);
        root.addView(parent, new FrameLayout.LayoutParams(100, 100));
        View view = addView(parent, 100, 100);

        // A fully shown 100 × 100 view gives state 3 and is viewable.
        assertEquals(3, ViewUtils.getVisibilityState(view, 50));
        assertTrue(ViewUtils.isViewable(view));

        parent.setVisibility(View.INVISIBLE);
        // An invisible parent gives state 1 and makes the child not viewable, although the child's
        // own visibility is unchanged.
        assertEquals(1, ViewUtils.getVisibilityState(view, 50));
        assertFalse(ViewUtils.isViewable(view));

        // The parent clips the view to 100x40: less than half of it shows.
        parent.setVisibility(View.VISIBLE);
        parent.setLayoutParams(new FrameLayout.LayoutParams(100, 40));
        shadowOf(getMainLooper()).idle();
        // At 40% shown, below the threshold of 50, the state is 2, yet isViewable still returns
        // true.
        assertEquals(2, ViewUtils.getVisibilityState(view, 50));
        assertTrue(ViewUtils.isViewable(view));
    }

    @Test
    public void scrollContainerAndDescendantLookups()
    {
        ScrollView scrollView = new ScrollView(activity);
        FrameLayout inScroll = new FrameLayout(activity);
        scrollView.addView(inScroll);
        root.addView(scrollView);
        View scrolled = addView(inScroll, 10, 10);
        View plain = addView(root, 10, 10);

        assertTrue(ViewUtils.isInScrollContainer(scrolled));
        assertFalse(ViewUtils.isInScrollContainer(plain));

        // A view inside the ScrollView's child counts as its descendant.
        assertTrue(ViewUtils.isDescendantOf(scrollView, scrolled, false));
        // A view counts as a descendant of itself when the flag is false.
        assertTrue(ViewUtils.isDescendantOf(root, root, false));
        assertFalse(ViewUtils.isDescendantOf(scrollView, plain, true));
        // A null child gives true here with the flag set.
        assertTrue(ViewUtils.isDescendantOf(root, null, true));
    }
}
