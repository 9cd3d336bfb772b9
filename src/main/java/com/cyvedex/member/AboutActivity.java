/*
 * About screen. onCreate fills in the app name and installed version, sets the notification switch
 * from the permission state, and wires the switch and three buttons to listeners built with this
 * activity. showSnackbar and showUpdateDialog are public helpers that use this activity's views
 * and theme. The permission launcher is created while the activity is constructed and pairs a
 * permission-request contract with an update-check callback.
 */
package com.cyvedex.member;

import app.download.AboutButtonClickListener;
import app.download.DismissDialogListener;
import app.download.NotificationToggleListener;
import app.download.OpenUrlDialogListener;
import app.download.UpdateCheckCallback;

import contracts.RequestPermissionContract;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.activityresult.ActivityResultLauncher;

import appcompat.BaseActivity;

import snackbar.SnackbarCallback;
import snackbar.SnackbarHelper;
import snackbar.SnackbarRecord;

import helpers.SnackbarManager;

public final class AboutActivity extends BaseActivity {
    public static final int INITIAL_VALUE = 0;
    public MaterialButton backButton;
    public MaterialButton checkUpdateButton;
    public TextView appVersionTextView;
    public SwitchMaterial notificationToggle;
    public MaterialButton testNotificationButton;
    /**
     * Shows the message on a snackbar tinted red when isError is true and green otherwise. The
     * search starts from R.id.main, so this must only be called after setContentView. Throws
     * IllegalArgumentException if no suitable parent is found.
     */
    public final void showSnackbar(final String message, final boolean isError) {
        // R.id.main is looked up in this activity's layout; if it is missing, view is null, the
        // loop below ends at once and the method throws.
        View view = findViewById(R.id.main);

        // Find a parent for the snackbar: a CoordinatorLayout, or else the content FrameLayout
        ViewGroup group = null;
        // Walks up from the start view. A CoordinatorLayout wins at once, the content FrameLayout
        // ends the search, and any other FrameLayout is kept as a fallback that a higher
        // FrameLayout replaces. For example, main inside a plain FrameLayout inside content yields
        // content.
        do {
            if (view instanceof CoordinatorLayout) {
                group = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    group = (ViewGroup) view;
                    break;
                }
                group = (ViewGroup) view;
            }
            // A parent that is not a View, at the top of the hierarchy, ends the walk.
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
            }
        } while (view != null);
        if (group == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Context context = group.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The two theme attributes only choose the layout: when both resolve to resources the mtrl
        // snackbar layout is inflated, otherwise the design one. The array is recycled right after
        // the reads.
        TypedArray array = context.obtainStyledAttributes(SnackbarHelper.STYLE_ATTRS);
        int resourceId = array.getResourceId(0, -1);
        int resourceId1 = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(resourceId != -1 && resourceId1 != -1
                ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, group, false);
        SnackbarHelper snackbar = new SnackbarHelper(context, group, layout, layout);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(message);

        // Only the background tint depends on isError; the text is set to white either way, so it
        // reads on both colours.
        if (!isError) {
            snackbar.view.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.green)));
        } else {
            snackbar.view.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.red)));
        }

        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setTextColor(getColor(android.R.color.white));

        // Hand the snackbar to the manager to be shown
        SnackbarManager manager = SnackbarManager.getInstance();
        int duration;
        // On API 29 and later the accessibility service supplies the timeout for content with text
        // and icons, starting from 0; on earlier versions 0 is used directly.
        if (Build.VERSION.SDK_INT >= 29) {
            duration = snackbar.accessibilityManager.getRecommendedTimeoutMillis(0, AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
        } else {
            duration = 0;
        }
        SnackbarCallback callback = snackbar.managerCallback;
        // Every record change happens under the manager's lock. A snackbar that is not yet current
        // becomes the next record, reusing the existing record when it already holds this
        // callback, so only the duration changes.
        synchronized (manager.lock) {
            if (!manager.isCurrent(callback)) {
                SnackbarRecord next = manager.nextRecord;
                if (next != null && next.callback.get() == callback) {
                    manager.nextRecord.duration = duration;
                } else {
                    manager.nextRecord = new SnackbarRecord(duration, callback);
                }
                SnackbarRecord current = manager.currentRecord;
                // If a current record exists and cancel accepts it with code 4, the method returns
                // and leaves the next record queued; otherwise the current slot is cleared and the
                // next record is shown at once.
                if (current != null && manager.cancel(current, 4)) {
                    return;
                }
                manager.currentRecord = null;
                manager.showNext();
                return;
            }
            // Showing a snackbar that is already current only refreshes its duration: its pending
            // handler messages are dropped and a new timeout is scheduled, which restarts the
            // countdown.
            SnackbarRecord current = manager.currentRecord;
            current.duration = duration;
            manager.handler.removeCallbacksAndMessages(current);
            manager.scheduleTimeout(manager.currentRecord);
        }
    }

    public final void showUpdateDialog(String apkUrl){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_DMWOMember_Dialog);
        builder.setTitle("\u0986\u09aa\u09a1\u09c7\u099f \u09ad\u09be\u09b0\u09cd\u09b8\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u0997\u09c7\u099b\u09c7");
        builder.setMessage("\u09a8\u09a4\u09c1\u09a8 \u09ad\u09be\u09b0\u09cd\u09b8\u09be\u09a8 \u09aa\u09be\u0993\u09df\u09be \u0997\u09c7\u099b\u09c7, \u098f\u0996\u09a8\u0987 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09ac\u09c7\u09a8?");
        // The positive listener gets the APK URL and this activity; the negative listener is built
        // with no state.
        OpenUrlDialogListener positiveListener = new OpenUrlDialogListener(apkUrl, this);
        builder.setPositiveButton("\u0986\u09aa\u09a1\u09c7\u099f", positiveListener);
        DismissDialogListener negativeListener = new DismissDialogListener();
        builder.setNegativeButton("Later", negativeListener);
        builder.create().show();
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. The contract is built with 2 and the callback gets this
     * activity.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
        new RequestPermissionContract(2),
        new UpdateCheckCallback(this)
    );

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final TextView appNameTextView = findViewById(R.id.app_name);
        appVersionTextView = findViewById(R.id.app_version);
        notificationToggle = findViewById(R.id.notification_toggle);
        testNotificationButton = findViewById(R.id.test_notification_button);
        checkUpdateButton = findViewById(R.id.check_update_button);
        backButton = findViewById(R.id.back_button);

        final String appName = getString(R.string.app_name);

        // Stays Unknown when the package lookup fails or reports no version name; the exception is
        // swallowed so onCreate carries on.
        String versionName = "Unknown";
        try {
            android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo.versionName != null) {
                versionName = pInfo.versionName;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        appNameTextView.setText(appName);
        appVersionTextView.setText("Version " + versionName);

        // Check current notification permission status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the switch mirrors whether POST_NOTIFICATIONS is granted; earlier
            // versions have no runtime notification permission, so the switch is shown on.
            boolean hasPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            notificationToggle.setChecked(hasPermission);
        } else {
            notificationToggle.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so setting the starting state
        // does not trigger it.
        notificationToggle.setOnCheckedChangeListener(
            new NotificationToggleListener(this, 0)
        );

        // One listener class serves all three buttons: its index is 0 here, 1 for back and 2 for
        // check update.
        testNotificationButton.setOnClickListener(
            new AboutButtonClickListener(this, 0)
        );

        backButton.setOnClickListener(new AboutButtonClickListener(this, 1));
        checkUpdateButton.setOnClickListener(new AboutButtonClickListener(this, 2));
    }
}
