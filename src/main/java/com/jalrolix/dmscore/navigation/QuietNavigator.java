/*
 * Sends requests through SilentRequestHandler and hands their responses back to the screen that
 * asked, without ever switching screens: navigate always returns false and onPrepare does nothing.
 * dispatch passes the ThreadState to SilentRequestHandler, either directly or from an AsyncTask
 * that then records the request as pending on the listener's GlobalBaseActivity. onResponse posts
 * 200 responses to the listener activity or fragment on the UI thread. Other codes, a missing
 * listener or a disabled request go to the inherited handleResponse. getInstance lazily creates
 * the one shared instance.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.SilentRequestHandler;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;

public class QuietNavigator extends NavigationHandler {
    protected QuietNavigator() {
    }

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    volatile static QuietNavigator instance;

    public static QuietNavigator getInstance() {
        if(instance == null) {
            instance = new QuietNavigator();
        }
        return instance;
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Only delegates to NavigationHandler, so error and unconsumed events get the superclass
        // handling.
        super.handleResponse(event);
    }

    @Override
    public void onResponse(final ResponseEvent event) {
        // As in ScreenNavigator, non-200 responses go to handleResponse in the else branch.
        if (event.getCode() == 200) {
            final ThreadState state = event.getState();
            final HttpMessage request = state.request;
            final Object target = state.listener;
            // A null request counts as enabled; a null listener or disabled request instead marks
            // the event unconsumed before handleResponse.
            if (target != null && (request == null || request.isEnabled())) {
                if (target instanceof GlobalBaseActivity) {
                    final GlobalBaseActivity baseActivity = (GlobalBaseActivity) target;
                    // Activities with autoLocateEnabled set are skipped without passing the event
                    // on; the flag is tested again on the UI thread since it may change before the
                    // Runnable runs.
                    if (baseActivity == null || baseActivity.autoLocateEnabled)
                        return;
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseActivity != null && !baseActivity.autoLocateEnabled) {
                                baseActivity.handleActionResult(event);
                            }
                        }
                    });

                } else if (target instanceof BaseFragment) {
                    final BaseFragment baseFragment = (BaseFragment) target;
                    // Fragments without an activity or marked isDestroyed are dropped, since there
                    // is no activity to post to.
                    if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.isDestroyed)
                        return;
                    baseFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseFragment != null && baseFragment.getActivity() != null && !baseFragment.isDestroyed) {
                                baseFragment.handleResponseData(event);
                            }
                        }
                    });
                }

            } else {
                event.setConsumed(false);
                handleResponse(event);
            }
        } else {
            handleResponse(event);
        }
    }

    @Override
    public void onPrepare(ThreadState msg) {
    }

    @Override
    public boolean navigate(ThreadState msg) {
        // False means this navigator never opens a screen for any request code.
        return false;
    }

    @Override
    public void dispatch(final ThreadState msg) {
        if (msg.async) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The pending action is registered only after SilentRequestHandler.dispatch
                    // returns on the worker thread.
                    SilentRequestHandler.getInstance().dispatch(QuietNavigator.this, msg);
                    Object target = msg.listener;
                    GlobalBaseActivity activity = null;
                    if(target instanceof Activity) {
                        activity = (GlobalBaseActivity) target;
                    } else if(target instanceof Fragment) {
                        activity = (GlobalBaseActivity) ((Fragment) target).getActivity();
                    }
                    final Request request = msg.request;
                    if (request != null && activity != null) {
                        activity.addPendingAction(request, msg.pending);
                    }
                    return null;
                }
            }.execute();
        } else {
            SilentRequestHandler.getInstance().dispatch(QuietNavigator.this, msg);
        }
    }
}
