// Stand-in for the ViewPagerBottomSheet library (biz.laenger.android.vpbs, not served by any
// registry): ties a ViewPager inside a bottom sheet to the sheet's nested scrolling.
package biz.laenger.android.vpbs;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Helpers for ViewPagers in bottom sheets.
 */
public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    /**
     * Makes the bottom sheet that holds {@code viewPager} drag-scroll together with the current
     * page: after every layout of the pager and every page change, nested scrolling stays
     * enabled only for the scrolling views of the current page (those of other pages are
     * switched off and back on when their page becomes current), and the sheet is laid out again
     * so its behaviour picks up the current page's scrolling view.
     *
     * @param viewPager a pager inside a bottom sheet (call after its adapter is set)
     */
    public static void setupViewPager(final ViewPager viewPager) {
        final PageScrollTracker tracker = new PageScrollTracker(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.post(tracker);
            }
        });
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.post(tracker);
            }
        });
        viewPager.post(tracker);
    }

    /**
     * Enables nested scrolling on the current page only and re-lays the sheet out when that
     * changed anything.
     */
    private static final class PageScrollTracker implements Runnable {

        private final ViewPager viewPager;
        /** Views seen with nested scrolling enabled, i.e. the ones this tracker may switch. */
        private final Set<View> scrollables = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

        PageScrollTracker(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void run() {
            View current = findCurrentPage();
            if (current == null) {
                return;
            }
            boolean changed = false;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                if (isDecor(page)) {
                    continue;
                }
                changed |= apply(page, page == current);
            }
            if (changed) {
                ViewPagerBottomSheetBehavior<?> behavior = findBehavior();
                if (behavior != null) {
                    behavior.invalidateScrollingChild();
                } else {
                    viewPager.requestLayout();
                }
            }
        }

        /** Sets nested scrolling of every tracked scrolling view under {@code view}. */
        private boolean apply(View view, boolean enabled) {
            boolean changed = false;
            if (ViewCompat.isNestedScrollingEnabled(view)) {
                scrollables.add(view);
            }
            if (scrollables.contains(view) && ViewCompat.isNestedScrollingEnabled(view) != enabled) {
                ViewCompat.setNestedScrollingEnabled(view, enabled);
                changed = true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    changed |= apply(group.getChildAt(i), enabled);
                }
            }
            return changed;
        }

        /**
         * The page laid out at the current item's offset, or null before the pager's first
         * layout. A ViewPager places page {@code n} at {@code n * (page width + margin)}.
         */
        private View findCurrentPage() {
            int pageWidth = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
            if (pageWidth <= 0) {
                return null;
            }
            int expectedLeft = viewPager.getPaddingLeft()
                    + viewPager.getCurrentItem() * (pageWidth + viewPager.getPageMargin());
            View best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View page = viewPager.getChildAt(i);
                if (isDecor(page)) {
                    continue;
                }
                int distance = Math.abs(page.getLeft() - expectedLeft);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = page;
                }
            }
            return best;
        }

        private static boolean isDecor(View child) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            return params instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) params).isDecor;
        }

        /** The ViewPagerBottomSheetBehavior of the nearest enclosing sheet, if any. */
        private ViewPagerBottomSheetBehavior<?> findBehavior() {
            View view = viewPager;
            while (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof CoordinatorLayout.LayoutParams
                        && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                    return (ViewPagerBottomSheetBehavior<?>) ((CoordinatorLayout.LayoutParams) params).getBehavior();
                }
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
            return null;
        }
    }
}
