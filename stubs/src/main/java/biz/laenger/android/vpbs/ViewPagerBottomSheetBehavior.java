// Stand-in for the ViewPagerBottomSheet library (biz.laenger.android.vpbs, not served by any
// registry): a bottom sheet behaviour that hands everything on to the design library's
// BottomSheetBehavior and lets BottomSheetUtils point its nested scrolling at the current page
// of a ViewPager.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A {@link BottomSheetBehavior} for sheets that hold a ViewPager. The design behaviour takes as
 * its nested scrolling child the first view in the sheet with nested scrolling enabled, and looks
 * for it again on every layout of the sheet; {@link BottomSheetUtils#setupViewPager} keeps nested
 * scrolling enabled only on the current page and re-lays the sheet out through
 * {@link #invalidateScrollingChild()}.
 *
 * @param <V> the type of the sheet view
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private WeakReference<V> sheetRef;

    /**
     * Creates a behaviour with the design library's defaults.
     */
    public ViewPagerBottomSheetBehavior() {
        super();
    }

    /**
     * Creates a behaviour from layout attributes ({@code behavior_peekHeight} etc.).
     *
     * @param context the context
     * @param attrs   the attributes of the sheet view
     */
    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the behaviour of a sheet view.
     *
     * @param view a direct child of a CoordinatorLayout whose behaviour is a
     *             ViewPagerBottomSheetBehavior
     * @param <V>  the type of the view
     * @return the view's behaviour
     * @throws IllegalArgumentException if the view is not such a child
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        sheetRef = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Lays the sheet out again, so that the design behaviour looks for its nested scrolling child
     * anew. Does nothing before the sheet's first layout.
     */
    void invalidateScrollingChild() {
        V sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet != null) {
            sheet.requestLayout();
        }
    }

    /**
     * Callback for the sheet's state and slide events; pass it to
     * {@link #setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback)}.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        /**
         * Called when the sheet changes state.
         *
         * @param bottomSheet the sheet view
         * @param newState    one of the {@code STATE_*} constants of {@link BottomSheetBehavior}
         */
        @Override
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /**
         * Called while the sheet is dragged or settles.
         *
         * @param bottomSheet the sheet view
         * @param slideOffset -1 (hidden) through 0 (collapsed) to 1 (expanded)
         */
        @Override
        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }
}
