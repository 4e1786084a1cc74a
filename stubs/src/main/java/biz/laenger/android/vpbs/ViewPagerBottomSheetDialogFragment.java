// Stand-in for the ViewPagerBottomSheet library (biz.laenger.android.vpbs, not served by any
// registry): a BottomSheetDialogFragment whose sheet runs a ViewPagerBottomSheetBehavior.
package biz.laenger.android.vpbs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bottom sheet dialog fragment for content with a ViewPager. Its dialog is the design
 * library's BottomSheetDialog, except that once content is set, the sheet
 * ({@code design_bottom_sheet}) runs a {@link ViewPagerBottomSheetBehavior} instead of the plain
 * BottomSheetBehavior, with the same peek height, hideable and skip-collapsed settings, so that
 * {@link ViewPagerBottomSheetBehavior#from(View)} on the content's parent finds it.
 */
public class ViewPagerBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * @param savedInstanceState the saved state, if any
     * @return a bottom sheet dialog whose sheet has a {@link ViewPagerBottomSheetBehavior}
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(getContext(), getTheme());
    }

    /**
     * BottomSheetDialog that swaps in a ViewPagerBottomSheetBehavior after each setContentView.
     * Like the design dialog, it cancels itself when the sheet is hidden, until the caller sets
     * its own callback on the behaviour.
     */
    private static class ViewPagerBottomSheetDialog extends BottomSheetDialog {

        private ViewPagerBottomSheetBehavior<View> behavior;
        private boolean cancelable = true;

        ViewPagerBottomSheetDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void setContentView(int layoutResId) {
            super.setContentView(layoutResId);
            installBehavior();
        }

        @Override
        public void setContentView(View view) {
            super.setContentView(view);
            installBehavior();
        }

        @Override
        public void setContentView(View view, ViewGroup.LayoutParams params) {
            super.setContentView(view, params);
            installBehavior();
        }

        @Override
        public void setCancelable(boolean flag) {
            super.setCancelable(flag);
            cancelable = flag;
            if (behavior != null) {
                behavior.setHideable(flag);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        private void installBehavior() {
            View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
            if (sheet == null || !(sheet.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
                return;
            }
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();
            CoordinatorLayout.Behavior<?> old = params.getBehavior();
            if (old instanceof ViewPagerBottomSheetBehavior) {
                return;
            }
            ViewPagerBottomSheetBehavior<View> replacement = new ViewPagerBottomSheetBehavior<>();
            if (old instanceof BottomSheetBehavior) {
                BottomSheetBehavior<?> design = (BottomSheetBehavior<?>) old;
                replacement.setPeekHeight(design.getPeekHeight());
                replacement.setSkipCollapsed(design.getSkipCollapsed());
                replacement.setFitToContents(design.isFitToContents());
            }
            replacement.setHideable(cancelable);
            replacement.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        cancel();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            params.setBehavior(replacement);
            behavior = replacement;
        }
    }
}
