/*
 * Base for navigators: subclasses supply navigate, onPrepare, onResponse and dispatch. This class
 * provides the shared handling of failed or unhandled responses and the fragment switching that
 * navigate relies on. handleResponse rewrites status 500 to response code 215 and logs qualifying
 * failures with userName and password masked. It then attaches this navigator on 215 and delivers
 * the event to the listener on its UI thread. switchFragment replaces the content of the
 * fragDetail container and records each tag in GlobalInfo, and clearBackStack empties that tag
 * list.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Abstract to common reactions between response and navigation
 */
public abstract class NavigationHandler {

    /**
     * Moves to appropriate presentation component (Activity, Fragment,...)
     * depending on task's state
     */
    public abstract boolean navigate(final ThreadState state);

    public abstract void onPrepare(final ThreadState state);

    public abstract void onResponse(final ResponseEvent event);

    public abstract void dispatch(final ThreadState state);

    /**
     * sets navigator to notify web-service response
     *
     * @param event
     */
    public void attachActivity(ResponseEvent event) {
        final ThreadState state = event.getThreadState();

        // Only code 215 stores this navigator in state.navigator; other codes leave the field
        // untouched.
        if (event.getResponseCode() == 215) {
            state.navigator = this;
        }
    }

    /**
     * The order matters: code normalization runs before the logging test. That way a nonzero
     * response with status 500 is excluded from logging as 215 and still reaches attachActivity as
     * 215.
     */
    public void handleResponse(final ResponseEvent event) {
        final ThreadState state = event.getThreadState();
        final HttpMessage request = state.request;
        String msg = event.getMessage();
        if (msg != null && msg.contains("Apache Tomcat")) {
            event.setHandled(false);
        }

        // Example: responseCode 3 with statusCode 500 becomes 215, and the profile's config state
        // is set to 0. A responseCode of 0 is never rewritten, whatever the status.
        if (event.getResponseCode() != 0 && (event.getResponseCode() == 215
                || event.getStatusCode() == 500)) {
            event.setResponseCode(215);
            GlobalInfo.getInstance().getProfile().getUserData().setConfigState(0);

        }

        // Only failed events are logged, never for 404 or 215. Code 201 is always logged, while
        // any other code is logged only when the state's request code is not 1.
        if (event.isFailed() && event.getResponseCode() != 404
                && event.getResponseCode() != 215
                && (event.getResponseCode() == 201
                || (event.getResponseCode() != 201 && state.requestCode != 1))) {
            Object logEntryObj = state.logId;
            LogEntry log = null;
            if (logEntryObj != null && logEntryObj instanceof LogEntry)
                log = (LogEntry) logEntryObj;
            boolean isServerLog = true;
            // An attached LogEntry with category 1 or status "1" makes isServerLog false. Without
            // a LogEntry, the log is flagged as a server log.
            if (log != null && (log.category == 1 || "1".equals(log.status))) {
                isServerLog = false;
            }
            String requestContent = event.getContent();
            // credentials are masked before the request is logged
            try {
                SqlRequest sqlRequest = new SqlRequest(requestContent);
                sqlRequest.maskField("userName");
                sqlRequest.maskField("password");
                requestContent = sqlRequest.toString();
            } catch (SqlException e) {
                DebugLog.errorStackTrace("", e);
            }
            AppLogger2.saveLog(requestContent, event.getMessage(), isServerLog, 1);
        }
        this.attachActivity(event);

        if (state.listener != null) {
            // The listener is called for a null request or an enabled one. A disabled request
            // suppresses the callback, but the logging above has already run.
            if (request == null || (request != null && request.isEnabled())) {
                Object listener = state.listener;

                // An activity listener gets handleErrorResponse and a fragment listener gets
                // handleResponse. Each is re-checked inside its runnable, since the host can
                // change state before the runnable runs.
                if (listener instanceof GlobalBaseActivity) {

                    final GlobalBaseActivity host = (GlobalBaseActivity) listener;
                    if (host == null || host.autoLocateEnabled) {
                        return;
                    }
                    host.runOnUiThread(() -> {
                        if (host != null && !host.autoLocateEnabled) {
                            host.handleErrorResponse(event);
                        }
                    });
                } else if (listener instanceof BaseFragment) {
                    final BaseFragment host = (BaseFragment) listener;

                    if (host != null && host.getActivity() != null && !host.isDestroyed) {
                        host.getActivity().runOnUiThread(
                                () -> {
                                    if (host != null && host.getActivity() != null && !host.isDestroyed) {
                                        host.handleResponse(event);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Pops every entry of the back stack and clears the current fragment tags
     *
     * @param fm
     */
    public void clearBackStack(FragmentManager fm) {
        // Each pass pops and then executes pending transactions, so getBackStackEntryCount
        // reflects those pops before the loop condition is checked again.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.executePendingTransactions();
        }
        // switchFragment adds one tag per shown fragment, so the tag list is cleared to match the
        // emptied stack.
        GlobalInfo.getInstance().clearCurrentTags();
    }

    /**
     * Swipe to fragment, clearing the back stack first when needReset is set
     *
     * @param activity
     * @param fragment
     * @param needReset
     * @return true if the fragment was switched
     */
    boolean switchFragment(Activity activity, BaseFragment fragment,
                           boolean needReset) {
        String tag = null;
        if (fragment != null) {
            tag = fragment.getFragmentTag();
        }
        DebugLog.debug("Fragment", "switchFragment: " + tag);
        boolean result = false;
        // check activity is still living
        if (activity != null && !activity.isFinishing() && fragment != null) {
            FragmentManager fm = activity.getFragmentManager();
            if (fm != null) {
                if (needReset) {

                    clearBackStack(fm);
                }
                // A fragment already registered under the same tag is removed in its own
                // transaction before the replace, leaving the new instance as the one added under
                // that tag.
                Fragment oldFragment = fm.findFragmentByTag(tag);
                if (oldFragment != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(oldFragment);
                    ft.commit();
                    DebugLog.debug("Fragment", "remove Fragment: " + tag);
                }
                FragmentTransaction ft = fm.beginTransaction();
                // The fragment replaces whatever fragDetail holds and is pushed on the back stack
                // under its tag, so Back returns to the previous screen.
                ft.replace(R.id.fragDetail, fragment, tag);
                ft.addToBackStack(tag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
                //set current tag
                GlobalInfo.getInstance().addCurrentTag(tag);
                DebugLog.debug("Fragment",
                        "Num fragment in stack : " + fm.getBackStackEntryCount());
                // true means the transactions were committed, not that they have run, because
                // commit schedules the transaction asynchronously.
                result = true;
            } else {
                DebugLog.debug("Fragment", "switchFragment fail FragmentManager null: " + tag);
            }
        } else {
            DebugLog.debug("Fragment", "switchFragment fail: " + tag);
        }
        DebugLog.debug("Fragment", "switchFragment result: " + result);
        return result;

    }
}
