/*
 * Every screen extends this activity to share one frame, dialog handling and request dispatch.
 * setContentView inflates layout_global_base and puts the screen's layout into its content frame;
 * the header, status, footer and loading views exist only after it runs. Most header, progress and
 * dialog methods are aliases of a few core ones. Requests and screen switches are wrapped in a
 * ThreadState naming this activity as listener and handed to a NavigationHandler; answers come
 * back through handleActionResult or handleErrorResponse. A static instance, set in onCreate and
 * onResume and cleared in onDestroy, backs the static accessors.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.navigation.NavigationHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Base of every screen of the app (LoginView, the role activities) and of the sync manager. It
 * wraps the screen's layout in a frame with a header (title, status) and a footer, owns the
 * progress and message dialogs, sends requests and screen switches through a navigator, and
 * passes the app's local broadcasts to handleAction.
 */
public class GlobalBaseActivity extends Activity implements DialogInterface.OnCancelListener,
        ItemClickListener {

    /** Action of the local broadcasts the app sends (BaseFragment, TransactionProcessManager). */
    public static final String BROADCAST_ACTION = "com.jalrolix.dmscore.BROADCAST";

    /**
     * Also the tag that marks a custom title view in the header, so showTitle can find and replace
     * it.
     */
    private static final String TAG = "GlobalBaseActivity";

    /** The activity on screen, for the static accessors below. */
    private static volatile GlobalBaseActivity instance;
    /**
     * Static, so it outlives any single activity and all screens share it.
     */
    private static String sessionKey;
    /** Codes of the steps of a customer visit, in their order. */
    private static final String[] VISIT_STEPS = {"1", "2", "3", "4", "5", "6"};
    /**
     * Static like sessionKey and shared by all screens. checkLocation sets it and
     * updateKnownLocations clears it.
     */
    private static boolean locationChecked;

    /**
     * Item of a role menu: the action code a menu entry sends and the access code of its screen.
     */
    public static class IndexedItem {
        public final int actionCode;
        public final AccessCodes.ScreenCode screenCode;

        public IndexedItem(int actionCode, AccessCodes.ScreenCode screenCode) {
            this.actionCode = actionCode;
            this.screenCode = screenCode;
        }
    }

    /** While set, responses addressed to this activity are dropped by the navigators. */
    public boolean autoLocateEnabled = false;
    public LinearLayout footerLayout;
    public ImageView arrowImage;
    public Calendar selectedDate;
    public Calendar actionStartTime;
    public File captureFile;
    public File takenPhoto;
    public String orderId;
    public String currentOrderId = "";
    public CustomerListItem currentCustomer;
    /**
     * -1 means no current step. appendStepLog, highlightStep, buildStepBar and buildStepList set
     * it as an index into steps.
     */
    public int currentStepIndex = -1;
    public boolean isStepMode = false;
    public boolean isActionInProgress = false;
    /**
     * The visit's step codes in order; currentStepIndex points into this list.
     */
    public ArrayList<String> steps = new ArrayList<String>();
    public boolean gpsEnabled = false;
    public String customerName;
    protected Bundle savedBundle;

    private LinearLayout headerLayout;
    private TextView titleView;
    private TextView statusView;
    private FrameLayout contentFrame;
    private LinearLayout bottomPanel;
    private View loadingView;
    private ProgressDialog progressDialog;
    /**
     * Records which style progressDialog was built with. A spinner dialog isn't turned into a bar
     * one, so each show method rebuilds the dialog when the style differs.
     */
    private boolean progressWithBar = false;
    /**
     * Dialogs opened through showDialogSafely, kept so dismissAllDialogs and onDestroy can close
     * them. The progress dialog is kept apart in progressDialog.
     */
    private final ArrayList<Dialog> shownDialogs = new ArrayList<Dialog>();
    private boolean disabled = false;
    private boolean syncing = false;
    /**
     * Every access holds this list's own lock, so adds and removes from different threads don't
     * interleave.
     */
    private final ArrayList<Request> pendingActions = new ArrayList<Request>();
    private List<?> shopList;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras carries no action and is ignored.
            if (extras == null) {
                return;
            }
            // The senders put the action under a key ending in ".action" (see
            // BaseFragment.sendBroadcastAction).
            for (String key : extras.keySet()) {
                if (key.endsWith(".action")) {
                    // Only the first matching key is used. Bundle key order is not fixed, so each
                    // broadcast should carry one such key; one with none is ignored.
                    handleAction(extras.getInt(key), extras);
                    return;
                }
            }
        }
    };

    public static GlobalBaseActivity getInstance() {
        // Null before the first onCreate and after the current screen is destroyed; every static
        // accessor below checks for that.
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so after going back to an older screen the static
        // accessors point at it again.
        instance = this;
        GlobalInfo.getInstance().setCurrentActivity(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach it.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                new IntentFilter(BROADCAST_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        GlobalInfo.getInstance().setCurrentActivity(this);
    }

    /** The user's last use of the app: the periodic sync runs while it is recent (TransactionProcessManager). */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        GlobalInfo.getInstance().setTimeAllowIdle(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no broadcast reaches handleAction while the screen is being torn
        // down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        dismissAllDialogs();
        // Cleared only while this is still the current instance, because a newer screen may
        // already have replaced it in its own onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Puts the screen's layout into the shared frame, so that the header and footer
     * (footerLayout) are there as soon as the layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout goes in first and replaces any view set before. Each field below is null
        // when the base layout lacks that id, and the methods that use them check for null.
        super.setContentView(R.layout.layout_global_base);
        headerLayout = (LinearLayout) findViewById(R.id.llGlobalHeader);
        titleView = (TextView) findViewById(R.id.tvGlobalTitle);
        statusView = (TextView) findViewById(R.id.tvGlobalStatus);
        contentFrame = (FrameLayout) findViewById(R.id.flGlobalContent);
        footerLayout = (LinearLayout) findViewById(R.id.llGlobalFooter);
        bottomPanel = (LinearLayout) findViewById(R.id.llGlobalBottom);
        arrowImage = (ImageView) findViewById(R.id.ivGlobalArrow);
        loadingView = findViewById(R.id.pbGlobalLoading);
        // Attached straight into the content frame, so the screen's root becomes child 0;
        // removeSecondaryView keeps that child and removes the rest.
        LayoutInflater.from(this).inflate(layoutResID, contentFrame, true);
        // Shows the title the activity already has, such as its manifest label, until a screen
        // sets its own.
        if (getTitle() != null) {
            titleView.setText(getTitle());
        }
    }

    /**
     * Binds the shared frame's controls once the screen's views exist.
     */
    public void initBaseView() {
        // Does nothing before setContentView, while footerLayout is still null.
        if (footerLayout == null) {
            return;
        }
        View leftIcon = footerLayout.findViewById(R.id.ivLeftIcon);
        if (leftIcon != null) {
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        TextView footerText = (TextView) footerLayout.findViewById(R.id.tvGlobalFooter);
        if (footerText != null) {
            // Empty while a network is connected, otherwise the network-off text. The state is
            // read once, when this runs.
            footerText.setText(isNetworkAvailable() ? "" : getString(R.string.TEXT_NETWORK_DISABLE));
        }
    }

    // ---------------------------------------------------------------- header and footer

    public void saveTitle(String title) {
        // Sets both the activity title, which refreshHeader reads back, and the header text view
        // once the frame exists.
        setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The title setters that take a String all end in saveTitle, and those that take a
     * SpannableTextBuilder end in setHeaderText; they differ only in name.
     */
    public void setTitleName(String title) {
        saveTitle(title);
    }

    public void setScreenTitle(String title) {
        saveTitle(title);
    }

    public void setHeaderTitle(String title) {
        saveTitle(title);
    }

    public void setActionBarTitle(String title) {
        saveTitle(title);
    }

    /** A title with its own colours and styles. */
    public void setHeaderText(SpannableTextBuilder title) {
        // Built once and used for both, so the activity title keeps the colours and styles too.
        CharSequence text = title.build();
        setTitle(text);
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setHeaderText(String title) {
        saveTitle(title);
    }

    public void setHeaderView(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setSpannableTitle(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setStatusTitle(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setTitleView(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void showHeaderText(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void showTitleText(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void showTitle(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setHeaderTitle(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setTitleName(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setTitleText(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setTitle(SpannableTextBuilder title) {
        setHeaderText(title);
    }

    public void setActionTitle(String title) {
        saveTitle(title);
    }

    public void setTitleText(String title) {
        saveTitle(title);
    }

    public void setToolbarTitle(String title) {
        saveTitle(title);
    }

    public void setTitleHeaderView(String title) {
        saveTitle(title);
    }

    /** Replaces the title text with a view of the screen's own (a title with a menu). */
    public void showTitle(View view) {
        if (headerLayout != null && view != null) {
            // A view can have only one parent, and adding one that has a parent throws, so it is
            // detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Any custom title added before is found by its TAG tag and removed, so repeated calls
            // don't stack views.
            View old = headerLayout.findViewWithTag(TAG);
            if (old != null) {
                headerLayout.removeView(old);
            }
            view.setTag(TAG);
            // The text title stays hidden afterwards; nothing in this class shows it again.
            titleView.setVisibility(View.GONE);
            headerLayout.addView(view, 0);
        }
    }

    /**
     * Shows the status line under the title (e.g. the customer being visited); an empty text
     * hides it.
     */
    public void setStatus(String text, int color) {
        if (statusView != null) {
            statusView.setText(text);
            // 0 means keep the current colour.
            if (color != 0) {
                statusView.setTextColor(color);
            }
            // Example: setStatus("", 0) hides the line and keeps its colour, and a null text hides
            // it as well.
            statusView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Header of a visit: the customer's code and name. */
    public void updateHeaderTitle(String code, String name) {
        // Colour 0 keeps the status line's colour. With code "C01" and name "Shop A" the line
        // reads "C01 - Shop A".
        setStatus(code + " - " + name, 0);
    }

    public void buildVisitMenu(String code, String name) {
        customerName = code;
        isStepMode = true;
        updateHeaderTitle(code, name);
    }

    /** Ends the visit display: the status line, the visit steps and the step mode. */
    public void clearStatusMenu() {
        // The empty status hides the line, and the step list, index and step mode go back to no
        // visit.
        setStatus("", 0);
        steps.clear();
        currentStepIndex = -1;
        isStepMode = false;
        customerName = null;
    }

    public void refreshHeader() {
        if (titleView != null) {
            titleView.setText(getTitle());
        }
    }

    public void refreshMenu() {
        // Asks the platform to rebuild the options menu the next time it is shown.
        invalidateOptionsMenu();
    }

    public void updateMenuVisibility() {
        refreshMenu();
    }

    /** Shows the sync state of the orders (the text of the last sync) in the footer. */
    public void updateSyncFlag(String syncInfo) {
        if (footerLayout != null) {
            TextView footerText = (TextView) footerLayout.findViewById(R.id.tvGlobalFooter);
            if (footerText != null) {
                footerText.setText(syncInfo);
            }
        }
    }

    public void setBottomLayoutVisible(boolean visible) {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setFooterVisible(boolean visible) {
        if (footerLayout != null) {
            footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideCloseButton() {
        if (footerLayout != null) {
            View leftIcon = footerLayout.findViewById(R.id.ivLeftIcon);
            if (leftIcon != null) {
                leftIcon.setVisibility(View.GONE);
            }
        }
    }

    /** Removes the view a screen added over the content (a map or a panel). */
    public void removeSecondaryView() {
        // Child 0 is the screen's own layout (see setContentView), and everything after it is
        // removed. Example: with 3 children, those at 1 and 2 go.
        if (contentFrame != null && contentFrame.getChildCount() > 1) {
            contentFrame.removeViews(1, contentFrame.getChildCount() - 1);
        }
    }

    public void removeMapFragment() {
        removeSecondaryView();
    }

    public static View getBottomPanel() {
        // Each static accessor returns null when no activity is current, so callers must check.
        return instance == null ? null : instance.bottomPanel;
    }

    public static View getArrowPanel() {
        return instance == null ? null : instance.arrowImage;
    }

    public static View getFloatingView() {
        // Looked up by id on each call; null when the base layout lacks that view.
        return instance == null ? null : instance.findViewById(R.id.ivGlobalFloating);
    }

    public static View getFloatingLayout() {
        return instance == null ? null : instance.findViewById(R.id.llGlobalFloating);
    }

    public static View getLoadingView() {
        return instance == null ? null : instance.loadingView;
    }

    // ---------------------------------------------------------------- progress

    public void showProgress(String message) {
        // Progress calls without a cancel flag make a dialog the user can cancel. Only
        // showProgressDialogNonCancelable and the forms given false make one the user can't
        // cancel.
        showProgressDialog(message, true);
    }

    public void showProgress() {
        showProgressDialog(getString(R.string.loading), true);
    }

    public void showProgressDialog() {
        showProgress();
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void showLoading(String message) {
        showProgress(message);
    }

    public void showLoadingDialog(String message) {
        showProgress(message);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        showProgressDialog(message, cancelable);
    }

    public void showLoading() {
        showProgress();
    }

    public void showLoadingDialog() {
        showProgress();
    }

    public void showLoadingView() {
        showProgress();
    }

    /** A small busy sign in the frame, for loading the next page of a list. */
    public void showLoadingMore() {
        // Only shows the frame's small busy view; closeProgressDialog hides it again.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressMessage(String message) {
        showProgress(message);
    }

    public void showProgressDialogNonCancelable(String message) {
        showProgressDialog(message, false);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // A finishing activity can't show a dialog, so the call is skipped.
        if (isFinishing()) {
            return;
        }
        // A bar dialog is dropped so a spinner one is built. A dialog of the right style is
        // reused, and only its message and cancel settings change.
        if (progressDialog != null && progressWithBar) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // This activity's onCancel drops the reference when the user cancels.
            progressDialog.setOnCancelListener(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressWithBar = false;
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        // When the dialog is already up only its text and flags change; show isn't called again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** A progress dialog with a bar from 0 to 100 that setProgressValue moves. */
    public void showProgressDialogWithProgress(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        // The mirror of showProgressDialog: a spinner dialog is dropped so a bar dialog is built.
        if (progressDialog != null && !progressWithBar) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setOnCancelListener(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            // A maximum of 100 makes the clamped value from setProgressValue a percentage.
            progressDialog.setMax(100);
            progressWithBar = true;
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Resets the bar of the progress dialog to its start. */
    public void setProgressSteps() {
        // Has an effect only while a bar dialog exists; otherwise it is ignored like any
        // setProgressValue.
        setProgressValue(0);
    }

    public void setProgressValue(int value) {
        if (progressDialog != null && progressWithBar) {
            // Clamped to 0..100: 130 shows as 100 and -5 as 0. Ignored while no bar dialog is up.
            progressDialog.setProgress(Math.max(0, Math.min(100, value)));
        }
    }

    public boolean isProgressShowing() {
        // True only while the dialog's window is up. A dialog that was dismissed but is still
        // referenced counts as not showing.
        return progressDialog != null && progressDialog.isShowing();
    }

    public boolean isLoading() {
        return isProgressShowing();
    }

    public boolean isLoadingShown() {
        return isProgressShowing();
    }

    public boolean isShowProgressDialog() {
        return isProgressShowing();
    }

    public boolean isShowingLoading() {
        return isProgressShowing();
    }

    public boolean isShowingProgress() {
        return isProgressShowing();
    }

    public boolean isShowingProgressDialog() {
        return isProgressShowing();
    }

    public void closeProgressDialog() {
        // The field is always cleared, so the next show builds a fresh dialog; the small busy view
        // is hidden too.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void closeLoading() {
        // These close and hide names all end in closeProgressDialog.
        closeProgressDialog();
    }

    public void closeLoadingDialog() {
        closeProgressDialog();
    }

    public void dismissLoading() {
        closeProgressDialog();
    }

    public void hideLoading() {
        closeProgressDialog();
    }

    public void hideProgress() {
        closeProgressDialog();
    }

    public void hideProgressDialog() {
        closeProgressDialog();
    }

    public void dismissProgressDialog() {
        closeProgressDialog();
    }

    public void closeProgressDialogOnError() {
        closeProgressDialog();
    }

    /** The last step of a load: the bar is full and closes. */
    public void finishLoading() {
        // The bar is filled before the dialog closes in the next step.
        setProgressValue(100);
        closeProgressDialog();
    }

    /** A cancelled progress dialog cancels nothing more by default. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel has already dismissed the dialog. Dropping the field makes the next show
        // build a new one.
        progressDialog = null;
    }

    // ---------------------------------------------------------------- dialogs

    public void showDialog(String message) {
        showMessageDialog(message);
    }

    public void showMessageDialog(CharSequence message) {
        if (isFinishing()) {
            return;
        }
        // A null listener on the close button only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.TEXT_BUTTON_CLOSE, null)
                .create();
        // Going through showDialogSafely lists the dialog in shownDialogs, so it is closed
        // together with the screen.
        showDialogSafely(dialog);
    }

    public void showError(String message) {
        showMessageDialog(message);
    }

    public void showMessage(String message) {
        showMessageDialog(message);
    }

    public void showErrorMessage(String message) {
        showMessageDialog(message);
    }

    public void showWarning(String message) {
        showMessageDialog(message);
    }

    /** A short message that goes by itself. */
    public void showToastMessage(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence message) {
        showToastMessage(message);
    }

    public void showNetworkError() {
        // The progress is closed first, so the message isn't left under a spinner. Each error
        // helper here does the same.
        closeProgressDialog();
        showMessageDialog(getString(R.string.TEXT_NETWORK_DISABLE));
    }

    public void showPermissionError() {
        closeProgressDialog();
        showMessageDialog(getString(R.string.TEXT_SHELL_PERMISSION_DENIED));
    }

    /** The task that needed the camera, storage or GPS was dropped. */
    public void showCancelTaskMessage() {
        closeProgressDialog();
        showMessageDialog(getString(R.string.TEXT_SHELL_TASK_CANCELLED));
    }

    public void handleMissingPermission() {
        showCancelTaskMessage();
    }

    /** The visit of the log's customer can't end yet: its allowed end time is not reached. */
    public void showEndVisitTimeError(ActionLog log) {
        // Example: customer code "C01" and name "Shop A" append " C01 - Shop A" to the text.
        // Without a log or a customer nothing is appended.
        String name = log != null && log.customer != null
                ? " " + log.customer.customerCode + " - " + log.customer.customerName : "";
        showMessageDialog(getString(R.string.TEXT_VISITING_NOT_COMPLETED_1) + name);
    }

    public void showDialogSafely(Dialog dialog) {
        // Skipped when the dialog is already up or the activity is finishing. The contains check
        // keeps a dialog shown again listed only once.
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
            if (!shownDialogs.contains(dialog)) {
                shownDialogs.add(dialog);
            }
        }
    }

    public void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Removed from the list even when it wasn't showing.
        shownDialogs.remove(dialog);
    }

    /** Closes the progress dialog and every dialog shown through showDialogSafely. */
    public void dismissAllDialogs() {
        closeProgressDialog();
        // Loops over a copy, so dismiss listeners that change shownDialogs don't disturb the loop.
        for (Dialog dialog : new ArrayList<Dialog>(shownDialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shownDialogs.clear();
    }

    public void dismissPopupWindow() {
        for (Dialog dialog : new ArrayList<Dialog>(shownDialogs)) {
            // The progress dialog is left open.
            if (dialog.isShowing() && dialog != progressDialog) {
                dialog.dismiss();
            }
            // Every listed dialog leaves the list, shown or not, so after this call the list is
            // empty.
            shownDialogs.remove(dialog);
        }
    }

    public void closePopups() {
        dismissPopupWindow();
    }

    /** Callback of the app's dialogs: action is the code of the pressed button. */
    public void onDialogAction(int action, View view, Object data) {
    }

    /** Item clicks of views built for this activity (ChangePasswordDialog) are dialog actions. */
    @Override
    public void onItemAction(int action, View view, Object data) {
        // Item clicks become dialog actions, so a subclass only overrides onDialogAction.
        onDialogAction(action, view, data);
    }

    public void onClick(View v) {
    }

    public void showDatePicker(String date, boolean cancelable,
                               DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        // parseDate gives {day, month, year}. The month is lowered by 1 because Calendar counts
        // months from 0, so month 3 becomes index 2. An unreadable date leaves today.
        int[] dmy = parseDate(date);
        if (dmy != null) {
            calendar.set(dmy[2], dmy[1] - 1, dmy[0]);
        }
        // DatePickerDialog takes the month 0-based, the same as Calendar, so no further shift is
        // needed.
        DatePickerDialog dialog = new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(cancelable);
        showDialogSafely(dialog);
    }

    public void showDatePickerDialog(String date, boolean cancelable,
                                     DatePickerDialog.OnDateSetListener listener) {
        showDatePicker(date, cancelable, listener);
    }

    public void showTimePicker(TimePickerDialog.OnTimeSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        // Starts at the current hour and minute in 24-hour format; it can be cancelled because no
        // flag is set.
        showDialogSafely(new TimePickerDialog(this, listener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true));
    }

    /** Reads a date shown as dd/MM/yyyy; anything else gives null. */
    private static int[] parseDate(String date) {
        if (date == null) {
            return null;
        }
        // A dash works as a separator too, so dd-MM-yyyy is read the same way.
        String[] parts = date.trim().split("[/-]");
        if (parts.length != 3) {
            return null;
        }
        try {
            // Values aren't range-checked here. A lenient Calendar rolls day 32 of a month into
            // the next one.
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Uses the activity's focused view. With nothing focused the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows the soft keyboard for the view, or for the focused view when it is null. */
    public void showKeyboardCustom(View view) {
        // With no view given, the activity's focused view is used, not a dialog's.
        View target = view != null ? view : getCurrentFocus();
        if (target != null) {
            target.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the soft keyboard for a view of a dialog (window is the dialog's window). */
    public void showKeyboardInWindow(android.view.Window window, View view) {
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The window is set to keep the keyboard visible before the view is focused and the
        // keyboard asked for.
        showKeyboardCustom(view);
    }

    // ---------------------------------------------------------------- requests and navigation

    /** Opens the screen of the action code through the navigator. */
    public void dispatchRequest(Bundle data, int action, NavigationHandler navigator) {
        // Each dispatch method wraps its arguments in a fresh ThreadState naming this activity as
        // listener. They differ only in which navigator method they call and in the async and
        // forceRequest flags.
        ThreadState state = new ThreadState();
        state.listener = this;
        state.data = data;
        state.requestCode = action;
        navigator.navigate(state);
    }

    /** Sends a request whose answer comes back to handleActionResult. */
    public void dispatchBundleAction(Bundle data, int action, NavigationHandler navigator) {
        ThreadState state = new ThreadState();
        state.listener = this;
        state.data = data;
        state.requestCode = action;
        navigator.dispatch(state);
    }

    /** The same request, sent from a background task. */
    public void dispatchBackgroundRequest(Bundle data, int action, NavigationHandler navigator) {
        ThreadState state = new ThreadState();
        state.listener = this;
        state.data = data;
        state.requestCode = action;
        // async marks the request to be sent from a background task; otherwise this is the same as
        // dispatchBundleAction.
        state.async = true;
        navigator.dispatch(state);
    }

    /** A request whose parameters are a key, value, key, value... list. */
    public void dispatchVectorAction(Vector<String> params, int action, NavigationHandler navigator) {
        ThreadState state = new ThreadState();
        state.listener = this;
        // The parameters go as the Vector itself, not a Bundle. Keys and values alternate, so an
        // even size is expected.
        state.data = params;
        state.requestCode = action;
        navigator.dispatch(state);
    }

    /** The same, sent from a background task when async is set, and sent again when forced. */
    public void dispatchFlaggedVectorAction(Vector<String> params, int action,
                                            NavigationHandler navigator, boolean async,
                                            boolean forceRequest) {
        ThreadState state = new ThreadState();
        state.listener = this;
        state.data = params;
        state.requestCode = action;
        state.async = async;
        // forceRequest is passed through unchanged; the navigator decides whether a repeated
        // request is sent.
        state.forceRequest = forceRequest;
        navigator.dispatch(state);
    }

    /** Keeps a request sent in the background until its answer arrives. */
    public void addPendingAction(Request request, boolean pending) {
        // With pending false nothing is kept. A kept request leaves the list when
        // handleActionResult or handleErrorResponse gets its answer.
        if (pending) {
            synchronized (pendingActions) {
                pendingActions.add(request);
            }
        }
    }

    /** A successful answer to a request of this activity. */
    public void handleActionResult(ResponseEvent event) {
        synchronized (pendingActions) {
            // The request is found by the answering ThreadState; a request that was never kept
            // just isn't found.
            pendingActions.remove(event.getThreadState().request);
        }
        closeProgressDialog();
    }

    /** A failed answer: the progress closes and the server's message is shown. */
    public void handleErrorResponse(ResponseEvent event) {
        synchronized (pendingActions) {
            pendingActions.remove(event.getThreadState().request);
        }
        closeProgressDialog();
        String message = event.getMessage();
        // An empty or missing server message falls back to the generic unknown-error text.
        if (message == null || message.length() == 0) {
            message = getString(R.string.TEXT_SHELL_ERROR_UNKNOWN);
        }
        showMessageDialog(message);
    }

    /** Actions sent to the activity, by broadcast or by its screens. */
    public void handleAction(int action, Bundle data) {
    }

    public void sendBroadcastAction(int action, Bundle extras) {
        // Goes through BaseFragment's static sender, so the broadcast reaches actionReceiver and
        // then handleAction like any other.
        BaseFragment.sendBroadcastAction(action, extras);
    }

    public Fragment getFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public Fragment getFragment(String tag) {
        return getFragmentByTag(tag);
    }

    public Bundle getSavedBundle() {
        return savedBundle;
    }

    public void setSavedBundle(Bundle bundle) {
        savedBundle = bundle;
    }

    /** Clears what the previous screen left: dialogs, the saved state and the visit status. */
    public void clearScreenState() {
        dismissAllDialogs();
        // The saved bundle is dropped, so the next screen doesn't restore the previous one's
        // state.
        savedBundle = null;
        clearStatusMenu();
    }

    // ---------------------------------------------------------------- network, location

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active network that is connected counts; one still connecting does not.
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    /** Ready for the next step: not disabled and no progress running. */
    public boolean isReady() {
        // Both must hold: while a progress dialog is up the screen isn't ready, even when it is
        // enabled.
        return !disabled && !isProgressShowing();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Whether the GPS receiver is on: a visit can only be ended with a fix from it.
     */
    public static boolean isHighAccuracyGpsEnabled(String customerId) {
        // Works without a current activity by falling back to the app context, and gives false
        // when neither exists.
        Context context = instance != null ? instance : GlobalInfo.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isVisitTimeOver(String customerId) {
        return isHighAccuracyGpsEnabled(customerId);
    }

    public static void setLocationChecked(boolean checked) {
        locationChecked = checked;
    }

    public static boolean isLocationChecked() {
        return locationChecked;
    }

    /** Forgets the checked location, so the next check reads the receivers again. */
    public static void updateKnownLocations() {
        locationChecked = false;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    /** Checks that the position can be read: without GPS the user is told to turn it on. */
    public void checkLocation() {
        // The result is kept in gpsEnabled.
        gpsEnabled = isHighAccuracyGpsEnabled(null);
        if (!gpsEnabled) {
            showMessageDialog(getString(R.string.NOTIFY_SETTING_GPS_OFF));
        }
        // Set even when GPS is off, because the user has already been told.
        locationChecked = true;
    }

    public void checkPrerequisites() {
        // checkPrerequisites, requestLocation and the methods below all run the same check.
        checkLocation();
    }

    public void requestLocation() {
        checkLocation();
    }

    public void restartLocating() {
        // The flag is cleared first and then set again by the check, so it ends up true either
        // way.
        updateKnownLocations();
        checkLocation();
    }

    public void startLocatingTimer() {
        restartLocating();
    }

    // ---------------------------------------------------------------- visit steps

    /** Marks a step of the visit as done (step code, its name, whether it ends the visit). */
    public void appendStepLog(String step, String name, boolean last) {
        // Each step is listed once. Repeating a step only moves currentStepIndex back to it.
        if (!steps.contains(step)) {
            steps.add(step);
        }
        // Example: steps ["1", "2"] and step "3" give ["1", "2", "3"] with index 2; step "1" again
        // gives index 0.
        currentStepIndex = steps.indexOf(step);
        Log.i(TAG, "visit step " + step + " " + name + (last ? " (last)" : ""));
    }

    public void logEvent(String step, String name, boolean last) {
        // These names only forward to appendStepLog.
        appendStepLog(step, name, last);
    }

    public void startAction(String step, String name, boolean last) {
        appendStepLog(step, name, last);
    }

    public void updateVisitStep(String step, String name, boolean last) {
        appendStepLog(step, name, last);
    }

    /** Makes the step the current one. */
    public void highlightStep(String step) {
        // A step not in the list gives -1, meaning no step is current.
        currentStepIndex = steps.indexOf(step);
    }

    public void setActiveMenu(String step) {
        // These names only forward to highlightStep.
        highlightStep(step);
    }

    public void setScreenTag(String step) {
        highlightStep(step);
    }

    public void setTabState(String step) {
        highlightStep(step);
    }

    public void removeMenuItem(List<String> items, String step) {
        // Removes only the first equal entry, and changes the given list in place.
        items.remove(step);
    }

    public void buildStepBar() {
        isStepMode = true;
        // An empty step list gives -1, otherwise the first step.
        currentStepIndex = steps.isEmpty() ? -1 : 0;
    }

    /** The steps of a customer's visit, by their codes (1 stock check ... 6 survey). */
    public void buildStepList(CustomerListItem item) {
        steps.clear();
        // The list is rebuilt from VISIT_STEPS on every call, so earlier progress is lost.
        for (String step : VISIT_STEPS) {
            steps.add(step);
        }
        // The visit starts at the first step.
        currentStepIndex = 0;
        currentCustomer = item;
    }

    /** The customer's visit has no step left to do: none is current. */
    public void markStepsDone(CustomerListItem item) {
        currentStepIndex = -1;
    }

    /** The navigator of the customer visit's screens; the role screens give theirs (RoleActivity). */
    protected NavigationHandler getVisitNavigator() {
        // The open methods and saveCustomerAction pass this value straight to the navigator, so
        // only subclasses that return a navigator can open visit screens.
        return null;
    }

    /** Opens the customer's information (NVBH screen 38). */
    public void openCustomerInfo(String customerId) {
        Bundle data = new Bundle();
        // The receiving screen reads the customer's id under the key "cusID".
        data.putString("cusID", customerId);
        dispatchRequest(data, 38, getVisitNavigator());
    }

    /** Opens the order screen (44) on the customer's existing order. */
    public void openOrderView(CustomerListItem item) {
        // The state value is passed through unchanged under the key "state"; 3 and 0 are the only
        // values used here.
        openOrderScreen(item, 3);
    }

    /** Opens the order screen on a new order of a customer of the route. */
    public void openOrderEdit(CustomerListItem item) {
        openOrderScreen(item, 0);
    }

    /** Opens the order screen on a new order of a customer out of the route. */
    public void openOrderCreate(CustomerListItem item) {
        openOrderScreen(item, 0);
    }

    private void openOrderScreen(CustomerListItem item, int state) {
        Bundle data = new Bundle();
        // The customer id and isOr go as text, while the channel type goes as an int.
        data.putString("cusID", String.valueOf(item.customer.customerId));
        data.putString("cusCode", item.customer.customerCode);
        data.putString("customer add", item.customer.getStreet());
        data.putString("cusName", item.customer.getCustomerName());
        data.putInt("cusTypeID", item.customer.getChannelTypeId());
        data.putString("isOr", String.valueOf(item.isOr));
        data.putInt("state", state);
        // The whole item travels too, so the order screen gets every field the separate keys lack.
        data.putSerializable("CustomerListItem", item);
        dispatchRequest(data, 44, getVisitNavigator());
    }

    /**
     * Starts the visit of the customer: its action log becomes the current one and is sent
     * (request 132); the answer goes to the screen shown in R.id.fragDetail.
     */
    public void saveCustomerAction(CustomerListItem item) {
        ActionLog log = new ActionLog();
        log.objectType = "0";
        log.objectId = String.valueOf(item.customer.customerId);
        log.customer = item.customer;
        log.isOr = item.isOr;
        log.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
        String shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();
        // An empty or missing shop id leaves shopId unset. A non-numeric one throws
        // NumberFormatException.
        if (shopId != null && shopId.length() > 0) {
            log.shopId = Long.parseLong(shopId);
        }
        log.startTime = com.jalrolix.dmscore.util.DateUtils.now();
        // The log becomes the profile's current action before the request goes out, so it is
        // already current while the answer is awaited.
        saveActionLog(log);
        ThreadState state = new ThreadState();
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragDetail);
        // The answer goes to the detail fragment when one is shown, otherwise to this activity.
        state.listener = shown != null ? shown : this;
        state.data = log;
        state.customerItem = item;
        state.requestCode = 132;
        // sent from a background task: the callers mark the visit VISITING before the answer comes
        state.async = true;
        getVisitNavigator().dispatch(state);
    }

    public void resetState() {
        // These three only clear isActionInProgress, so the screen can take its next action.
        isActionInProgress = false;
    }

    public void finishSetup() {
        isActionInProgress = false;
    }

    public void onViewReady() {
        isActionInProgress = false;
    }

    public void onUpdateCompleted() {
        closeProgressDialog();
    }

    public void reloadAppData() {
        // Sends 169 with an empty bundle into handleAction, which does nothing unless a subclass
        // overrides it.
        handleAction(169, new Bundle());
    }

    public void handleInvalidState() {
        // dismissAllDialogs closes the progress too, so the message that follows is the only
        // dialog left.
        dismissAllDialogs();
        showCancelTaskMessage();
    }

    public void updateShopList(List<?> shops) {
        // Stored as given, without a copy; getShopList returns the same list.
        shopList = shops;
    }

    public List<?> getShopList() {
        return shopList;
    }

    /**
     * Ends the visit of the current action log (when it is still open) before the next customer
     * is taken; type is the object type of the visit and item the customer chosen next.
     */
    public void setPendingRequest(String type, String flag, Object item, Object listener) {
        ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
        // Only an open log, with no end time, is closed with the current time; a closed one keeps
        // its end time.
        if (action != null && (action.endTime == null || action.endTime.length() == 0)) {
            action.endTime = com.jalrolix.dmscore.util.DateUtils.now();
        }
        // currentCustomer changes only when item is a CustomerListItem.
        if (item instanceof CustomerListItem) {
            currentCustomer = (CustomerListItem) item;
        }
        // Clears the status line and the visit steps, so the next customer starts with none.
        clearStatusMenu();
    }

    // ---------------------------------------------------------------- action log

    public void logGlobalAction(ScreenCode code) {
        // Measures from actionStartTime to now; nothing is logged while actionStartTime is null.
        logGlobalActionTiming(code, actionStartTime, Calendar.getInstance());
    }

    public void logGlobalActionTiming(ScreenCode code, Calendar start, Calendar end) {
        if (start != null && end != null) {
            // Only writes the elapsed milliseconds to the log, such as 1200 for a start 1.2 s ago.
            Log.i(TAG, code + ": " + (end.getTimeInMillis() - start.getTimeInMillis()) + " ms");
        }
    }

    /** The time the login waited for the answer to the request of state. */
    public void logActionWaitTime(ScreenCode code, ThreadState state) {
        // Measures from when the ThreadState was created to now.
        logGlobalActionTiming(code, state.createdAt, Calendar.getInstance());
    }

    public void saveActionLog(ActionLog log) {
        // Replaces the profile's current action. The insert, update and send methods below all end
        // here.
        GlobalInfo.getInstance().getProfile().setCurrentAction(log);
    }

    /**
     * Logs an action of the visit that ends now (objectType "4" an order, "7" a returned order):
     * from startTime, on the object objectId of the customer, with the customer's position
     * (lat, lng), isOr "1" when the customer is off the route, and the route routingId.
     */
    public void saveActionLog(String startTime, String objectType, String objectId, long customerId,
                              String isOr, double lat, double lng, long routingId) {
        ActionLog log = new ActionLog();
        log.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
        String shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();
        if (shopId != null && shopId.length() > 0) {
            log.shopId = Long.parseLong(shopId);
        }
        // The log's own position is the device fix from the profile, while the lat and lng
        // arguments go to the customer.
        log.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        log.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        log.customer.customerId = customerId;
        log.customer.lat = lat;
        log.customer.lng = lng;
        log.objectId = objectId;
        log.objectType = objectType;
        log.startTime = startTime;
        log.endTime = com.jalrolix.dmscore.util.DateUtils.now();
        // isOr must be a decimal integer string such as "0" or "1"; anything else, null included,
        // throws NumberFormatException.
        log.isOr = Integer.parseInt(isOr);
        log.routingId = routingId;
        saveActionLog(log);
    }

    public void insertActionLog(ActionLog log) {
        // These names only forward to saveActionLog, so the log only becomes the profile's current
        // action.
        saveActionLog(log);
    }

    public void updateActionLog(ActionLog log) {
        saveActionLog(log);
    }

    public void sendInsertAction(ActionLog log) {
        saveActionLog(log);
    }

    public void sendOrderDraft(ActionLog log) {
        saveActionLog(log);
    }

    /** Starts sending the data kept on the device; only the role screens sync (RoleActivity). */
    public void startSyncData() {
    }
}
