/*
 * Wraps caller content in a bar and gives SnackbarManager a callback for it. show() adds the bar
 * to the bottom of parent and animates the content in. dismiss() removes the bar and tells the
 * manager, which may then show the snackbar waiting next.
 */
package snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.ContentViewCallback;

import helpers.SnackbarManager;

/**
 * A snackbar bar: the content in a frame laid at the bottom of parent while SnackbarManager shows
 * it.
 */
public final class SnackbarHelper {
    public static final int[] STYLE_ATTRS = {
        com.google.android.material.R.attr.snackbarButtonStyle,
        com.google.android.material.R.attr.snackbarTextViewStyle
    };
    public final ViewGroup parent;
    public final FrameLayout view;
    public final ContentViewCallback contentViewCallback;
    public final AccessibilityManager accessibilityManager;
    public final SnackbarCallback managerCallback = new SnackbarCallback() {
        @Override
        public void show() {
            ViewGroup.LayoutParams params;
            // CoordinatorLayout needs its own params type, and any other parent gets FrameLayout
            // params. Both fill the width, wrap the height and pin the bar to the bottom edge.
            if (parent instanceof CoordinatorLayout) {
                CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                coordinatorParams.gravity = Gravity.BOTTOM;
                params = coordinatorParams;
            } else {
                params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            }
            parent.addView(view, params);
            // The content animates in with no delay over 250 ms.
            contentViewCallback.animateContentIn(0, 250);
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(view);
            // Passing this callback lets the manager match it against the current record; only a
            // match clears the record and shows any waiting snackbar.
            SnackbarManager.getInstance().onDismissed(this);
        }
    };

    public SnackbarHelper(Context context, ViewGroup parent, View content, ContentViewCallback contentViewCallback) {
        this.parent = parent;
        this.contentViewCallback = contentViewCallback;
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The frame, not the content, is what parent adds and removes, so the content keeps a
        // single parent for the bar's whole life.
        view = new FrameLayout(context);
        // A plain background that the caller's tint colours.
        view.setBackgroundColor(Color.DKGRAY);
        view.addView(content);
        // The manager holds the callback only weakly: the view keeps this bar while it is shown.
        view.setTag(this);
    }
}
