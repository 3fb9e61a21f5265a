/*
 * Gathers the static helpers the app's screens call for pixel sizes, keyboard and field setup,
 * device checks, dialogs, camera and gallery intents, typed quantities and the login's database
 * files. Most public methods are aliases that forward to one core method, so the behaviour lives
 * in dpToPx, showDialogFull, dismissDialogs, showProgressDialog, createCaptureFile and
 * convertQuantity, and a change there reaches every alias. The shared static state is the DIALOGS
 * map of showing dialogs per activity, the single progress dialog, the label counter and one
 * Random. Every dialog built by showDialogFull or showBackConfirmDialog is registered through
 * track before it is shown, so dismissDialogs can close it later. Its button presses travel
 * through dispatchAction.
 */
package com.jalrolix.dmscore.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;

/**
 * Screen, keyboard, dialog and device helpers shared by the screens.
 */
public class DialogUtils {

	/**
	 * Lazily made shared object; only the few instance methods (getScreenWidth(), getXmlContent,
	 * getDailyLogXml, showKeyboard) need it, and everything else is static.
	 */
	private static DialogUtils instance;

	/**
	 * Synchronized so that threads racing on the first call still receive one and the same object;
	 * later calls only read the field under the same lock.
	 */
	public static synchronized DialogUtils getInstance() {
		if (instance == null) {
			instance = new DialogUtils();
		}
		return instance;
	}

	// ---- sizes ----

	/** Converts density-independent pixels to pixels on this device. */
	public static int dpToPx(int dp) {
		// applyDimension multiplies dp by the display density and Math.round picks the nearest
		// pixel: at density 2.625, 16 dp gives 42.0 and so 42, and 10 dp gives 26.25 and so 26. A
		// negative dp gives a negative size.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayResources().getDisplayMetrics()));
	}

	/**
	 * Alias of dpToPx, like toPx, dpToPixels and toPixels; all of them end in the same rounding.
	 */
	public static int dp(int dp) {
		return dpToPx(dp);
	}

	public static int toPx(int dp) {
		return dpToPx(dp);
	}

	private static Resources displayResources() {
		Context c = GlobalInfo.getContext();
		// Until GlobalInfo holds a context, the system resources stand in; their display metrics
		// still give the density and screen size, which is all the size helpers read from them.
		return c != null ? c.getResources() : Resources.getSystem();
	}

	public int getScreenWidth() {
		// Pixels in the current orientation, so the value changes when the device turns; the
		// static getScreenWidth(int) subtracts a margin from the same number.
		return displayResources().getDisplayMetrics().widthPixels;
	}

	// ---- fragment tags ----

	/** Tag under which a fragment of this class is added: its class name. */
	public static String getFragmentTag(Class<?> c) {
		// The binary name is unique per class, so two fragment classes never share a tag, and a
		// nested class gets a '$' in it; a fragment is found again only if it was added under this
		// same tag.
		return c.getName();
	}

	public static String fragmentTag(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getClassName(Class<?> c) {
		return getFragmentTag(c);
	}

	// ---- keyboard and views ----

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// When no view has focus the decor view stands in: it shares the activity window's token,
		// which is all hideSoftInputFromWindow needs to close the keyboard.
		View v = activity.getCurrentFocus();
		if (v == null) {
			v = activity.getWindow().getDecorView();
		}
		hideKeyboard(activity, v);
	}

	public static void hideKeyboard(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard however it was opened; the call is made only when the
			// input method service is available.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setMaxLength(EditText edit, int maxLength) {
		// setFilters replaces the whole filter array, so any filter set earlier on the field is
		// dropped; LengthFilter cuts typed or pasted text at maxLength characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public static void setButtonEnabled(View button, boolean enabled) {
		button.setEnabled(enabled);
		// Enabled state and look always change together: a disabled view is drawn at half opacity,
		// an enabled one fully opaque.
		button.setAlpha(enabled ? 1f : 0.5f);
	}

	// ---- device state ----

	public static boolean isNetworkAvailable() {
		Context c = GlobalInfo.getContext();
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, as in flight mode, gives false; true only says that a network is
		// connected, not that the server answers.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---- dialogs ----
	// Every dialog sends its buttons' action codes back: to the listener given (an
	// ItemClickListener, as BaseFragment is) through onItemAction(action, null, data), or, when
	// only the activity is given, to the activity's onDialogAction(int, View, Object).

	private static final java.util.WeakHashMap<Activity, java.util.List<android.app.Dialog>> DIALOGS = new java.util.WeakHashMap<>();
	/**
	 * The one progress dialog of the whole process: showing a new one closes this one first,
	 * whichever activity it was shown on, and the field is set back to null whenever it is
	 * dismissed here.
	 */
	private static android.app.ProgressDialog progressDialog;
	/**
	 * Starts at 0, so the first label is "1"; incrementAndGet gives every caller a distinct value
	 * even across threads, and after Integer.MAX_VALUE it wraps to negative numbers.
	 */
	private static final java.util.concurrent.atomic.AtomicInteger LABELS = new java.util.concurrent.atomic.AtomicInteger();

	/** A fresh sequence number, naming request threads. */
	public static String getLabel() {
		return String.valueOf(LABELS.incrementAndGet());
	}

	/** Passes a dialog's action to the listener, or to the activity when there is none. */
	static void dispatchAction(Object listener, Activity activity, int action, Object data) {
		// The listener wins; the activity is asked only when no listener was given. A listener
		// that is a View but no ItemClickListener goes to reflection on the view itself, never to
		// the activity.
		Object target = listener != null ? listener : activity;
		if (target instanceof com.jalrolix.dmscore.listener.ItemClickListener) {
			((com.jalrolix.dmscore.listener.ItemClickListener) target).onItemAction(action, null, data);
			return;
		}
		if (target == null) {
			return;
		}
		try {
			// getMethod sees only public methods, inherited ones included, so onDialogAction must
			// be public and take exactly (int, View, Object); a handler that throws arrives
			// wrapped and is rethrown as IllegalStateException, so the click ends in a crash.
			target.getClass().getMethod("onDialogAction", int.class, View.class, Object.class).invoke(target, action, null, data);
		} catch (NoSuchMethodException e) {
			// the target takes no dialog actions
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity activityOf(Object listener) {
		// Resolution order: the object itself when it is an Activity, then the activity of a
		// framework android.app.Fragment (null while it is detached), then the context of a View
		// when that context is an Activity. Anything else, including a View whose context is a
		// wrapper, gives null.
		if (listener instanceof Activity) {
			return (Activity) listener;
		}
		if (listener instanceof android.app.Fragment) {
			return ((android.app.Fragment) listener).getActivity();
		}
		if (listener instanceof View && ((View) listener).getContext() instanceof Activity) {
			return (Activity) ((View) listener).getContext();
		}
		return null;
	}

	private static void track(Activity activity, android.app.Dialog dialog) {
		// All use of DIALOGS happens under this lock, since a WeakHashMap is not synchronized
		// itself; its keys are weak, so an activity that nothing else holds drops out together
		// with its list.
		synchronized (DIALOGS) {
			java.util.Iterator<java.util.Map.Entry<Activity, java.util.List<android.app.Dialog>>> it = DIALOGS.entrySet().iterator();
			while (it.hasNext()) {
				java.util.Map.Entry<Activity, java.util.List<android.app.Dialog>> e = it.next();
				// A pruning pass runs before every registration: entries of cleared or finishing
				// activities are dropped and, within the others, the dialogs no longer showing, so
				// the map keeps only what is still on screen.
				if (e.getKey() == null || e.getKey().isFinishing()) {
					it.remove();
					continue;
				}
				java.util.Iterator<android.app.Dialog> di = e.getValue().iterator();
				while (di.hasNext()) {
					if (!di.next().isShowing()) {
						di.remove();
					}
				}
				// An activity left with no showing dialogs loses its entry; the activity being
				// registered for gets a fresh list just below.
				if (e.getValue().isEmpty()) {
					it.remove();
				}
			}
			java.util.List<android.app.Dialog> list = DIALOGS.get(activity);
			if (list == null) {
				list = new java.util.ArrayList<>();
				DIALOGS.put(activity, list);
			}
			// The dialog is added before show() is called, so it is not showing yet and survives
			// only because the pruning has already run; the next registration drops it if it has
			// been closed meanwhile.
			list.add(dialog);
		}
	}

	/**
	 * Shows a dialog with one or two buttons; a button with null text is left out. Returns the
	 * dialog, or null when there is no activity to show it on.
	 */
	public static android.app.AlertDialog showDialogFull(final Object listener, Activity activity, String title,
			CharSequence message, String positiveText, final int positiveAction, String negativeText,
			final int negativeAction, final Object data, boolean cancelable) {
		// An explicit activity hosts the dialog even when a listener is given; the button actions
		// still go to the listener first.
		final Activity act = activity != null ? activity : activityOf(listener);
		// Nothing is shown for a missing or finishing activity, and null comes back, so every
		// caller and alias must accept a null dialog.
		if (act == null || act.isFinishing()) {
			return null;
		}
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(act);
		// A null or empty title leaves the title area out; the message is set even when it is
		// null.
		if (title != null && title.length() > 0) {
			b.setTitle(title);
		}
		b.setMessage(message);
		b.setCancelable(cancelable);
		// A null text leaves that button out, and its action code is then never dispatched.
		// Example: positiveText "OK" with negativeText null gives a one-button dialog.
		if (positiveText != null) {
			b.setPositiveButton(positiveText, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					// listener, act and data are captured when the dialog is built, so a press
					// reports exactly those objects even if the caller has moved on.
					dispatchAction(listener, act, positiveAction, data);
				}
			});
		}
		if (negativeText != null) {
			b.setNegativeButton(negativeText, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					dispatchAction(listener, act, negativeAction, data);
				}
			});
		}
		android.app.AlertDialog dialog = b.create();
		// Outside touches follow the cancelable flag here; overloads taking touchOutside set it
		// again after this returns. Closing by the back key or an outside touch dispatches no
		// action, since no cancel listener is set.
		dialog.setCanceledOnTouchOutside(cancelable);
		track(act, dialog);
		dialog.show();
		return dialog;
	}

	// two buttons, listener and activity
	public static android.app.AlertDialog showConfirmDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		// Not cancelable: back and outside touches leave the dialog open, so only a button closes
		// it. The aliases that follow forward here unchanged.
		return showDialogFull(listener, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, false);
	}

	public static android.app.AlertDialog showChoiceDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showConfirm(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showQuestionDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showTwoButtonDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showActionDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	// two buttons and a cancelable flag (and a second flag: the dialog closes on outside touch)
	public static android.app.AlertDialog showConfirmDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable) {
		// Like the two-button form, but the caller chooses whether back and outside touch may
		// close the dialog without any action.
		return showDialogFull(listener, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
	}

	public static android.app.AlertDialog showConfirmDialogExtended(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
	}

	public static android.app.AlertDialog showConfirmDialogWithCancelable(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
	}

	public static android.app.AlertDialog showConfirmDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable, boolean touchOutside) {
		// The outside-touch setting is applied after the dialog is already shown and replaces the
		// value showDialogFull took from cancelable; a null dialog (no activity) is passed back as
		// it is.
		android.app.AlertDialog d = showDialogFull(listener, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
		if (d != null) {
			d.setCanceledOnTouchOutside(touchOutside);
		}
		return d;
	}

	public static android.app.AlertDialog showSpannableConfirmDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable, boolean touchOutside) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable, touchOutside);
	}

	public static android.app.AlertDialog showChoiceDialogWithFlags(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable, boolean touchOutside) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable, touchOutside);
	}

	public static android.app.AlertDialog showConfirmDialogWithFlags(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable, boolean touchOutside) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable, touchOutside);
	}

	public static android.app.AlertDialog showChoiceDialog(Object listener, Activity activity, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data,
			boolean cancelable) {
		return showConfirmDialog(listener, activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
	}

	// three buttons: the third (neutral) one answers with its own action
	public static android.app.AlertDialog showBackConfirmDialog(final Object listener, Activity activity, CharSequence message,
			String positiveText, final int positiveAction, String negativeText, final int negativeAction, String neutralText,
			final int neutralAction, final Object data, boolean cancelable) {
		// Unlike showDialogFull, this builder sets no title and passes all three button texts as
		// given, null or not.
		final Activity act = activity != null ? activity : activityOf(listener);
		if (act == null || act.isFinishing()) {
			return null;
		}
		android.content.DialogInterface.OnClickListener click = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				// One click listener serves all three buttons: which names the button pressed, and
				// anything other than the positive or negative button maps to neutralAction.
				int action = which == android.content.DialogInterface.BUTTON_POSITIVE ? positiveAction
						: which == android.content.DialogInterface.BUTTON_NEGATIVE ? negativeAction : neutralAction;
				dispatchAction(listener, act, action, data);
			}
		};
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(act).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(positiveText, click)
				.setNegativeButton(negativeText, click).setNeutralButton(neutralText, click).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		track(act, dialog);
		dialog.show();
		return dialog;
	}

	// two buttons with a title; the activity is the listener's
	public static android.app.AlertDialog showTitledDialog(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		// No activity is passed, so the listener alone must give one: an Activity, an attached
		// framework Fragment or a View inside an Activity; otherwise nothing is shown and null
		// comes back.
		return showDialogFull(listener, null, title, message, positiveText, positiveAction, negativeText, negativeAction, data, false);
	}

	public static android.app.AlertDialog showConfirmDialog(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showTitledDialog(listener, title, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog createConfirmDialog(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showTitledDialog(listener, title, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showMessageDialog(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showTitledDialog(listener, title, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showConfirmWithTitle(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showTitledDialog(listener, title, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	public static android.app.AlertDialog showTwoChoiceDialog(Object listener, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		return showTitledDialog(listener, title, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	// one button, listener and activity
	public static android.app.AlertDialog showNotifyDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		// The negative text is null, so only one button is shown; the 0 passed as its action is
		// never dispatched.
		return showDialogFull(listener, activity, null, message, buttonText, action, null, 0, data, cancelable);
	}

	public static android.app.AlertDialog showConfirmDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showAlertDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showMessageDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showDialogConfirm(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showAlertForAction(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showSpannableNotifyDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	public static android.app.AlertDialog showActionDialog(Object listener, Activity activity, CharSequence message,
			String buttonText, int action, Object data, boolean cancelable) {
		return showNotifyDialog(listener, activity, message, buttonText, action, data, cancelable);
	}

	// one button on the activity, no action
	public static android.app.AlertDialog showNotifyDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		// With no listener and action 0, a press still reaches the activity: onItemAction(0, null,
		// data) when it is an ItemClickListener, else a public onDialogAction(0, null, data) if it
		// has one.
		return showDialogFull(null, activity, null, message, buttonText, 0, null, 0, data, cancelable);
	}

	public static android.app.AlertDialog showMessageDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showAlertDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showConfirmDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showAlert(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showInfoDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showSpannableAlertDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	public static android.app.AlertDialog showSingleButtonDialog(Activity activity, CharSequence message, String buttonText,
			Object data, boolean cancelable) {
		return showNotifyDialog(activity, message, buttonText, data, cancelable);
	}

	// two buttons on the activity (it takes the actions)
	public static android.app.AlertDialog showConfirmDialog(Activity activity, CharSequence message, String positiveText,
			int positiveAction, String negativeText, int negativeAction, Object data) {
		// Two buttons whose actions the activity receives; not cancelable, so a button press is
		// the only way to close it.
		return showDialogFull(null, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, false);
	}

	public static android.app.AlertDialog showChoiceDialog(Activity activity, CharSequence message, String positiveText,
			int positiveAction, String negativeText, int negativeAction, Object data, boolean cancelable,
			boolean touchOutside) {
		// Cancelable and outside touch are set apart here: cancelable true with touchOutside false
		// closes on the back key but not on a touch outside.
		android.app.AlertDialog d = showDialogFull(null, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable);
		if (d != null) {
			d.setCanceledOnTouchOutside(touchOutside);
		}
		return d;
	}

	public static android.app.AlertDialog showTwoButtonDialogFull(Activity activity, CharSequence message, String positiveText,
			int positiveAction, String negativeText, int negativeAction, Object data, boolean cancelable,
			boolean touchOutside) {
		return showChoiceDialog(activity, message, positiveText, positiveAction, negativeText, negativeAction, data, cancelable, touchOutside);
	}

	/** The update notice: a title, the new version as the message, and the two buttons. */
	public static android.app.AlertDialog showUpdateDialog(Activity activity, String title, CharSequence message,
			String positiveText, int positiveAction, String negativeText, int negativeAction, Object data) {
		// Not cancelable: the update notice stays until one of its buttons is pressed, and the
		// pressed action goes to the activity.
		return showDialogFull(null, activity, title, message, positiveText, positiveAction, negativeText, negativeAction, data, false);
	}

	// ---- short notices ----

	public static void showToast(CharSequence message) {
		android.content.Context c = GlobalInfo.getContext();
		if (c != null) {
			// Built on the context GlobalInfo holds and shown for the long duration;
			// Toast.makeText needs a thread with a Looper, so call it from the main thread. With
			// no context nothing is shown.
			android.widget.Toast.makeText(c, message, android.widget.Toast.LENGTH_LONG).show();
		}
	}

	public static void showToastMessage(CharSequence message) {
		showToast(message);
	}

	public static void showMessage(CharSequence message) {
		showToast(message);
	}

	public static void showAlert(CharSequence message) {
		showToast(message);
	}

	// ---- closing dialogs ----

	/** Closes every dialog this class showed on the activity, and the progress dialog. */
	public static void dismissDialogs(Activity activity) {
		synchronized (DIALOGS) {
			// The entry is removed before the loop, so a later registration for this activity
			// starts a new list; dialogs of other activities are left alone.
			java.util.List<android.app.Dialog> list = DIALOGS.remove(activity);
			if (list != null) {
				for (android.app.Dialog d : list) {
					if (d.isShowing()) {
						d.dismiss();
					}
				}
			}
		}
		// Runs outside the lock and always closes the shared progress dialog, also when it was
		// shown on another activity.
		dismissProgress(activity);
	}

	public static void dismissDialog(Activity activity) {
		dismissDialogs(activity);
	}

	public static void closeDialogs(Activity activity) {
		dismissDialogs(activity);
	}

	public static void dismissAllDialogs(Activity activity) {
		dismissDialogs(activity);
	}

	public static void closeAllDialogs(Activity activity) {
		dismissDialogs(activity);
	}

	public static void hideDialogs(Activity activity) {
		dismissDialogs(activity);
	}

	public static void dismissPopups(Activity activity) {
		dismissDialogs(activity);
	}

	public static void closeActiveDialogs(Activity activity) {
		dismissDialogs(activity);
	}

	public static void dismissAll(Activity activity) {
		dismissDialogs(activity);
	}

	// ---- progress ----

	/** Shows the loading dialog on the activity (one at a time). */
	@SuppressWarnings("deprecation")
	public static void showProgressDialog(Activity activity) {
		// A missing or finishing activity cannot host a window, so nothing is shown and any
		// earlier progress dialog stays as it is.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Shows do not nest: the earlier dialog is closed first, so two shows followed by one
		// dismiss leave nothing on screen.
		dismissProgress(null);
		progressDialog = new android.app.ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the back key cannot close it; it stays until dismissProgress or
		// dismissDialogs runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void showProgress(Activity activity) {
		showProgressDialog(activity);
	}

	public static void dismissProgress(Activity activity) {
		// The activity argument is not read: whatever progress dialog is current gets closed, and
		// the field is cleared so that the dialog and its activity are no longer held.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void hideLoadingDialog(Activity activity) {
		dismissProgress(activity);
	}

	public static void dismissLoading(Activity activity) {
		dismissProgress(activity);
	}

	public static boolean isProgressShowing() {
		// False both when none was made and when the current one has been closed by other means.
		return progressDialog != null && progressDialog.isShowing();
	}

	@SuppressWarnings("deprecation")
	public static android.app.ProgressDialog getProgressDialog() {
		// Null when no progress dialog is current; the next showProgressDialog replaces the
		// object, so a reference a caller keeps can go stale.
		return progressDialog;
	}

	// ---- views ----

	public static void hideKeyboard(Activity activity, boolean clearFocus) {
		if (activity == null) {
			return;
		}
		// The focused view is read before the keyboard is hidden, so clearFocus acts on the view
		// that held focus at the time of the call.
		View v = activity.getCurrentFocus();
		hideKeyboard(activity);
		if (clearFocus && v != null) {
			v.clearFocus();
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideKeyboard(activity);
	}

	public static void closeKeyboard(Activity activity) {
		hideKeyboard(activity);
	}

	public static void setViewEnabled(View view, boolean enabled) {
		setButtonEnabled(view, enabled);
	}

	/** Lets the field be typed in, or not. */
	public static void setEditable(EditText edit, boolean editable) {
		// Not editable: no keyboard and the field consumes no touch, so its touch listener opens a picker
		edit.setClickable(editable);
		// All four flags follow the same value, so passing true again restores a normal typing
		// field.
		edit.setLongClickable(editable);
		edit.setFocusable(editable);
		edit.setFocusableInTouchMode(editable);
	}

	public static void setKeyboardEnabled(EditText edit, boolean enabled) {
		setEditable(edit, enabled);
	}

	public static void setInputEnabled(EditText edit, boolean enabled) {
		setEditable(edit, enabled);
	}

	public static void setInputMaxLength(EditText edit, int maxLength) {
		setMaxLength(edit, maxLength);
	}

	public static void setEditTextMaxLength(EditText edit, int maxLength) {
		setMaxLength(edit, maxLength);
	}

	public static void limitInput(EditText edit, int maxLength) {
		setMaxLength(edit, maxLength);
	}

	/** A price field: digits only, at most maxLength of them. */
	public static void applyPriceFormat(EditText edit, int maxLength) {
		// Number input class: digits only, no sign or decimal point, and a numeric keyboard; the
		// length filter is applied afterwards.
		edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		setMaxLength(edit, maxLength);
	}

	/** A quantity field ("packages/units"): digits and '/', at most maxLength characters. */
	public static void applyQuantityFormat(EditText edit, int maxLength) {
		// Only the listed characters can be typed, '/' as often as the user likes: "1/2/3" passes
		// here but makes convertQuantity throw when it reads "2/3" as a number.
		edit.setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789/"));
		setMaxLength(edit, maxLength);
	}

	public static void setTextColor(int color, TextView... views) {
		for (TextView v : views) {
			if (v != null) {
				v.setTextColor(color);
			}
		}
	}

	public static void setTextColors(int color, TextView... views) {
		setTextColor(color, views);
	}

	@SuppressWarnings("deprecation")
	public static void setTextAppearance(int style, TextView... views) {
		for (TextView v : views) {
			if (v != null) {
				// The older form that takes a context; attributes the style sets, such as a
				// colour, replace the values set on the view before.
				v.setTextAppearance(v.getContext(), style);
			}
		}
	}

	public static void setBackgroundColor(int color, View... views) {
		for (View v : views) {
			if (v != null) {
				v.setBackgroundColor(color);
			}
		}
	}

	public static void setMinHeight(View view, int height) {
		view.setMinimumHeight(height);
	}

	public static void setWidth(View view, int width) {
		// Existing layout parameters keep their height, and only the width changes; a view without
		// any gets new ones with a wrap-content height.
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new android.view.ViewGroup.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = width;
		}
		view.setLayoutParams(lp);
	}

	public static void setImageResource(int resId, ImageView view) {
		view.setImageResource(resId);
	}

	// ---- sizes ----

	public static int dpToPixels(int dp) {
		return dpToPx(dp);
	}

	public static int toPixels(int dp) {
		return dpToPx(dp);
	}

	/** A dialog height of dp, at most the screen's height less a margin. */
	public static int dialogHeight(int dp) {
		// Caps the height to fit the screen: at density 2, 600 dp is 1200 px, and on a screen 1000
		// px high the cap is 1000 - 80 = 920, so 920 comes back.
		return Math.min(dpToPx(dp), displayResources().getDisplayMetrics().heightPixels - dpToPx(40));
	}

	/** A text size in sp, as TextView.setTextSize takes it. */
	public static float getFontSize(int sp) {
		// Returned unchanged because TextView.setTextSize(float) already reads its argument as sp,
		// so scaling here would scale twice; the three aliases below do the same.
		return sp;
	}

	public static float getScaledSize(int sp) {
		return sp;
	}

	public static float scaleTextSize(int sp) {
		return sp;
	}

	public static float getTextSizeSp(int sp) {
		return sp;
	}

	/** The screen's width less the given dp. */
	public static int getScreenWidth(int marginDp) {
		// At density 3 on a screen 1080 px wide, a 16 dp margin gives 1080 - 48 = 1032; a margin
		// wider than the screen gives a negative width.
		return displayResources().getDisplayMetrics().widthPixels - dpToPx(marginDp);
	}

	/** The screen's size. */
	public static android.util.Size getScreenSize() {
		android.util.DisplayMetrics m = displayResources().getDisplayMetrics();
		// Width and height in pixels for the current orientation, so the two swap when the device
		// turns.
		return new android.util.Size(m.widthPixels, m.heightPixels);
	}

	public static android.util.Size getScreenInfo() {
		return getScreenSize();
	}

	public static android.util.Size getDisplayInfo() {
		return getScreenSize();
	}

	// ---- fragment tags ----

	public static String getTagFor(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getTagForClass(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getTag(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getTagName(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getClassTag(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getTagOf(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getFragmentKey(Class<?> c) {
		return getFragmentTag(c);
	}

	public static String getScreenName(Class<?> c) {
		return getFragmentTag(c);
	}

	// ---- device ----

	public static boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	public static boolean isNetworkReady() {
		return isNetworkAvailable();
	}

	/** Whether the GPS provider is on. */
	public static boolean isGpsEnabled() {
		Context c = GlobalInfo.getContext();
		android.location.LocationManager lm = c == null ? null
				: (android.location.LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/** Whether any location provider is on. */
	public static boolean isLocationEnabled() {
		Context c = GlobalInfo.getContext();
		android.location.LocationManager lm = c == null ? null
				: (android.location.LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Either the GPS or the network provider counts; the passive provider does not, and no
		// context gives false.
		return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
	}

	/** -1 without Bluetooth, 1 when it is on, 0 when off. */
	@SuppressWarnings("deprecation")
	public static int getBluetoothState() {
		android.bluetooth.BluetoothAdapter a = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter.
		if (a == null) {
			return -1;
		}
		try {
			return a.isEnabled() ? 1 : 0;
		} catch (SecurityException e) {
			// A missing Bluetooth permission is reported as 0, the same as off, so callers cannot
			// tell the two apart.
			return 0;
		}
	}

	/** Whether shared storage can be written. */
	public static boolean isStorageAvailable() {
		// MEDIA_MOUNTED means mounted for reading and writing; a read-only mount or a removed card
		// gives false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	public static boolean isStorageReady() {
		return isStorageAvailable();
	}

	public static boolean hasCameraPermission() {
		Context c = GlobalInfo.getContext();
		// For a call made inside the app this is the app's own grant; a null context gives false.
		return c != null && c.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA)
				== android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	/** The app's version name. */
	public static String getAppVersion() {
		Context c = GlobalInfo.getContext();
		try {
			// A null context throws inside the try, so it ends in the catch and yields "", just
			// like an unknown package.
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The app's version code as text. */
	@SuppressWarnings("deprecation")
	public static String getBuildVersion() {
		Context c = GlobalInfo.getContext();
		try {
			return String.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	private static final java.util.Random RANDOM = new java.util.Random();

	/** A random number from min to max, both included. */
	public static int randomInt(int min, int max) {
		// Both ends are included: randomInt(0, 999) calls nextInt(1000) and gives 0 to 999. A max
		// below min makes the bound 0 or less, and nextInt then throws IllegalArgumentException.
		return min + RANDOM.nextInt(max - min + 1);
	}

	// ---- distances ----

	/** Distance between two points in metres. */
	public static double distanceBetween(GeoPoint a, GeoPoint b) {
		// All the distance aliases forward here, and the measure itself is GeoPoint.distanceTo; a
		// null first point throws.
		return a.distanceTo(b);
	}

	public static double calculateDistance(GeoPoint a, GeoPoint b) {
		return distanceBetween(a, b);
	}

	public static double calcDistance(GeoPoint a, GeoPoint b) {
		return distanceBetween(a, b);
	}

	public static double getDistance(GeoPoint a, GeoPoint b) {
		return distanceBetween(a, b);
	}

	public static double getDistanceBetween(GeoPoint a, GeoPoint b) {
		return distanceBetween(a, b);
	}

	// ---- files ----

	public static boolean isFileExist(java.io.File dir, String name) {
		return new java.io.File(dir, name).exists();
	}

	public static boolean isFileExists(java.io.File dir, String name) {
		return isFileExist(dir, name);
	}

	public static boolean hasCachedFile(java.io.File dir, String name) {
		return isFileExist(dir, name);
	}

	/** Deletes the file at path; false when there was none. */
	public static boolean deleteFile(String path) {
		// False also when the file cannot be deleted or is a folder with content; a null path
		// gives false without touching the file system.
		return path != null && new java.io.File(path).delete();
	}

	/** Decodes the image file at path; null when it is not an image. */
	public static android.graphics.Bitmap loadBitmap(String path) {
		// Decodes at full size; a missing or unreadable file gives null as well.
		return android.graphics.BitmapFactory.decodeFile(path);
	}

	// ---- screens ----

	/** Before a new screen: closes the keyboard and the dialogs of the old one. */
	public static void prepare(Activity activity) {
		// The keyboard is closed first, while the old screen's focused view is still there; then
		// its dialogs and the progress dialog go.
		hideKeyboard(activity);
		dismissDialogs(activity);
	}

	/** Back to the previous screen: the top of the back stack is removed, or the activity ends. */
	@SuppressWarnings("deprecation")
	public static void goBack(Activity activity) {
		if (activity == null) {
			return;
		}
		android.app.FragmentManager fm = activity.getFragmentManager();
		// Counts only the framework fragment manager's back stack; popBackStack is queued and runs
		// on a later pass of the main thread, so the old fragment is still there when this
		// returns.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			activity.finish();
		}
	}

	public static void closeScreen(Activity activity) {
		goBack(activity);
	}

	public static void popFragment(Activity activity) {
		goBack(activity);
	}

	public static void finishOrderScreen(Activity activity) {
		goBack(activity);
	}

	public static void backToPreviousScreen(Activity activity) {
		goBack(activity);
	}

	/** Back to the activity's first screen: the whole back stack is removed. */
	@SuppressWarnings("deprecation")
	public static void returnToHome(Activity activity) {
		if (activity != null) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; this is queued as well,
			// and the activity itself never finishes here.
			activity.getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/** Ends the session and goes back to the login screen. */
	public static void logout(Activity activity) {
		// The session is cleared even without an activity, so the global state is logged out
		// either way.
		GlobalInfo.getInstance().clearSessionData();
		GlobalInfo.getInstance().setLoggedIn(false);
		if (activity == null) {
			return;
		}
		// The app's own launch intent: NEW_TASK with CLEAR_TASK ends every activity of the task
		// and starts the launch activity afresh, and then the current one is finished as well.
		android.content.Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (i != null) {
			i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(i);
		}
		activity.finish();
	}

	/** Starts the activity; false (and a notice) when no app handles the intent. */
	public static boolean startActivitySafely(Context context, android.content.Intent intent) {
		try {
			// Starting from a context that is not an activity needs NEW_TASK; the flag is added to
			// the caller's intent object itself.
			if (!(context instanceof Activity)) {
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			// Only a missing handler is caught: its message is shown as a toast and false is
			// returned. Other failures pass to the caller.
			showToast(e.getMessage());
			return false;
		}
	}

	public static boolean startActivity(android.app.Fragment fragment, android.content.Intent intent) {
		try {
			// The fragment must be attached to an activity; only a missing handler is turned into
			// false.
			fragment.startActivity(intent);
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			showToast(e.getMessage());
			return false;
		}
	}

	public static boolean startActivityForResult(android.app.Fragment fragment, android.content.Intent intent, int requestCode) {
		try {
			// The result comes back to the fragment's onActivityResult with requestCode.
			fragment.startActivityForResult(intent, requestCode);
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			showToast(e.getMessage());
			return false;
		}
	}

	/** A dialog that sends the user to a system settings screen (e.g. the location settings). */
	public static android.app.AlertDialog createSettingsDialog(String message, final String settingsAction) {
		// Built on the context GlobalInfo holds and only created, neither shown nor registered in
		// DIALOGS, so the caller shows it and dismissDialogs never closes it.
		final Context c = GlobalInfo.getContext();
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(c)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface d, int which) {
						// c need not be an activity, so startActivitySafely may add NEW_TASK; a
						// missing settings screen ends in a toast.
						startActivitySafely(c, new android.content.Intent(settingsAction));
					}
				}).create();
		// Outside an activity the window becomes an application overlay, so it can appear without
		// an activity window; that window type needs the permission to draw over other apps.
		if (dialog.getWindow() != null && !(c instanceof Activity)) {
			dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		return dialog;
	}

	// ---- camera and gallery ----
	// The photo is written to a new file under the app's pictures folder, handed to the camera
	// through the file provider com.jalrolix.kirin.provider; the answer comes back to the
	// caller's onActivityResult with the request code.

	private static void startForResult(Object caller, android.content.Intent intent, int requestCode) {
		try {
			// A framework Fragment receives the result in its own onActivityResult; otherwise the
			// activity found by activityOf does, and a caller without one starts nothing.
			if (caller instanceof android.app.Fragment) {
				((android.app.Fragment) caller).startActivityForResult(intent, requestCode);
			} else {
				Activity a = activityOf(caller);
				if (a != null) {
					a.startActivityForResult(intent, requestCode);
				}
			}
		} catch (android.content.ActivityNotFoundException e) {
			showToast(e.getMessage());
		}
	}

	/** Starts the camera for a new photo file and returns that file (null when none can be made). */
	public static java.io.File createCaptureFile(Object caller, int requestCode) {
		Activity a = activityOf(caller);
		// The context only locates the folders and the file provider; the context GlobalInfo holds
		// stands in when the caller has no activity.
		Context c = a != null ? a : GlobalInfo.getContext();
		try {
			// getExternalFilesDir gives null when shared storage is not available; the photos then
			// go to a "pictures" folder in internal storage.
			java.io.File dir = c.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = new java.io.File(c.getFilesDir(), "pictures");
			}
			// An existing folder is used as it is; a folder that cannot be made returns null
			// before the camera starts.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			// The random suffix from 0 to 999 keeps apart two files whose DateUtils.format(null)
			// text is the same.
			java.io.File file = new java.io.File(dir, "IMG_" + DateUtils.format(null) + "_" + randomInt(0, 999) + ".jpg");
			// The authority is the package name plus ".provider", so a provider with that
			// authority must cover both folders; a file outside its paths throws
			// IllegalArgumentException, which the catch turns into null.
			android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file);
			android.content.Intent intent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			// The camera app gets write and read access to the content Uri, so it can store the
			// picture there.
			intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startForResult(caller, intent, requestCode);
			// The file is returned before any picture exists; the caller keeps it and reads it
			// once onActivityResult reports the request code.
			return file;
		} catch (Exception e) {
			DebugLog.error("DialogUtils", "camera not started: " + e);
			return null;
		}
	}

	public static java.io.File takePictureFile(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File createImageFile(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File takePhoto(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File openCamera(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File startTakePhoto(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File captureImage(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	public static java.io.File capturePhoto(Object caller, int requestCode) {
		return createCaptureFile(caller, requestCode);
	}

	/** Lets the user pick a picture from the gallery. */
	public static void pickImage(Object caller, int requestCode) {
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
		// Any image type is offered; the picked item arrives as a Uri in the result data, which
		// getPathFromUri turns into a path.
		intent.setType("image/*");
		startForResult(caller, intent, requestCode);
	}

	public static void pickPhoto(Object caller, int requestCode) {
		pickImage(caller, requestCode);
	}

	/** A file path for a picked item: the item is copied into the app's cache; null when it cannot be read. */
	public static String getPathFromUri(Context context, android.net.Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already has a path, which is returned without a copy.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Each content Uri gets a new copy named by the current time, so copies pile up in the
		// cache until clearCache empties it.
		java.io.File out = new java.io.File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
		try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
				java.io.OutputStream os = new java.io.FileOutputStream(out)) {
			if (in == null) {
				return null;
			}
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; with an 8192-byte buffer it never returns
			// 0, so the loop stops only at the end.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return out.getAbsolutePath();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	// ---- requests ----

	/**
	 * Whether a request's statements are kept in the local log and sent later by the sync (code
	 * 13) instead of now: so they are while there is no network or the user logged in offline
	 * (no server session). The sync's own sends of queued rows (13, 171, 403, 508, 214) are
	 * logged too: their reply updates the row.
	 */
	public static boolean isLoggedAction(int actionCode) {
		// The sync's own codes always go to the log; any other code goes there only without
		// network or in an offline session, and is sent at once otherwise. The plain comparisons
		// run first, before the network check reaches the system service.
		return actionCode == 13 || actionCode == 171 || actionCode == 403 || actionCode == 508
				|| actionCode == 214 || !isNetworkAvailable() || isOfflineLogin();
	}

	/**
	 * Whether the session is an offline login (or a re-login that failed): the server is not reached.
	 * A profile without a user (the session has ended) is no offline login.
	 */
	public static boolean isOfflineLogin() {
		com.jalrolix.dmscore.global.UserProfile profile = GlobalInfo.getInstance().getProfile();
		// Example: login type 0 with user name "" gives false, and so does a profile with no
		// session information; only type 0 with a user name counts.
		return profile != null && profile.getSessionInfo() != null && profile.getSessionInfo().getLoginType() == 0
				&& !StringUtils.isNullOrEmpty(profile.getSessionInfo().getUserName());
	}

	/** Whether a failed request carries a log row to update: the sync's log uploads (code 13). */
	public static boolean isValidCode(int actionCode) {
		return actionCode == 13;
	}

	// ---- the visit step log ----

	public String getXmlContent() {
		// An instance method, so it is reached through getInstance(); the content comes straight
		// from the XmlLogHelper instance.
		return XmlLogHelper.getInstance().getContent();
	}

	public String getDailyLogXml() {
		return getXmlContent();
	}

	// ---- quantities in packages and units ----

	/** A quantity typed as "packages/units" or as units, for a product of convfact units a package. */
	public static class ConvertResult implements java.io.Serializable {
		/**
		 * The whole count in units: packages times convfact plus the loose units.
		 */
		public long total;
		/**
		 * Full packages in the total when convfact is above 1, else 0.
		 */
		public long packageQuantity;
		/**
		 * Units left over, below convfact when convfact is above 1; the whole total otherwise.
		 */
		public long retailQuantity;
		// price and unit of the line the quantity is for, when the caller knows them
		public double price;
		/**
		 * price, unit, unitCode and unitName are never set by convertQuantity: they stay 0 and
		 * null until the caller fills them.
		 */
		public int unit;
		public String unitCode;
		public String unitName;
	}

	/** Reads "p/r" or "n"; throws NumberFormatException for other text. */
	public static ConvertResult convertQuantity(String text, int convfact) {
		ConvertResult r = new ConvertResult();
		// Null becomes empty, spaces round the text go and every comma is removed, so "1,200"
		// reads as 1200. Empty text gives a result of zeros with no exception.
		String s = text == null ? "" : text.trim().replace(",", "");
		if (s.length() == 0) {
			return r;
		}
		int slash = s.indexOf('/');
		if (slash >= 0) {
			String p = s.substring(0, slash).trim();
			String u = s.substring(slash + 1).trim();
			r.packageQuantity = p.length() == 0 ? 0 : Long.parseLong(p);
			r.retailQuantity = u.length() == 0 ? 0 : Long.parseLong(u);
			// convfact 0 or below counts as 1. Example: "2/5" with convfact 12 gives 2*12 + 5 = 29
			// units.
			r.total = r.packageQuantity * Math.max(1, convfact) + r.retailQuantity;
		} else {
			r.total = Long.parseLong(s);
		}
		// The split is worked out again from the total, so packages and units are normalised:
		// "0/30" with convfact 12 becomes total 30, 2 packages and 6 units. Division truncates
		// toward zero, so "-30" gives -2 packages and -6 units.
		if (convfact > 1) {
			r.packageQuantity = r.total / convfact;
			r.retailQuantity = r.total % convfact;
		} else {
			// Without a conversion everything counts as units: "2/5" with convfact 1 gives total
			// 7, 0 packages and 7 units.
			r.packageQuantity = 0;
			r.retailQuantity = r.total;
		}
		return r;
	}

	/** The units in "p/r" or "n"; 0 for text that does not read. */
	public static int parseQuantity(String text, int convfact) {
		try {
			// Any text convertQuantity cannot read gives 0, the same as empty text; the cast to
			// int keeps only the low 32 bits of a larger total.
			return (int) convertQuantity(text, convfact).total;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int calculateQuantity(String text, int convfact) {
		return parseQuantity(text, convfact);
	}

	/** Units as "packages/units" (StringUtils.formatQuantity). */
	public static String formatQuantity(long quantity, int convfact) {
		return StringUtils.formatQuantity(quantity, convfact);
	}

	public static String formatAmount(long quantity, int convfact) {
		return formatQuantity(quantity, convfact);
	}

	/** A money amount of a line as text (the unit does not change it). */
	public static String formatAmount(double amount, int unit) {
		// The unit takes no part, so every unit gets the same number format.
		return StringUtils.formatNumber(amount);
	}

	/** A price or amount of a line as text, whatever its quantity. */
	public static String formatAmountText(double amount, String quantity) {
		return StringUtils.formatNumber(amount);
	}

	/** Lays the activity's screen out again (a table that got its rows). */
	public static void refreshLayout(Activity activity) {
		// The whole content view is laid out again on the next layout pass; the activity must not
		// be null.
		activity.findViewById(android.R.id.content).requestLayout();
	}

	/** Typed quantity text tidied: spaces and leading zeros gone, e.g. " 05/03" as "5/3". */
	public static String normalizeQuantityText(String text) {
		if (text == null) {
			return "";
		}
		// Only spaces are removed; other whitespace stays and later fails isValidNumber.
		String s = text.replace(" ", "");
		// The limit -1 keeps empty parts, so "5/" stays "5/" and "/3" stays "/3" instead of losing
		// a part.
		String[] parts = s.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			// The lookahead keeps the last digit: "007" becomes "7", "000" becomes "0" and "0"
			// stays "0".
			String p = parts[i].replaceFirst("^0+(?=\\d)", "");
			sb.append(p);
		}
		return sb.toString();
	}

	public static String formatQuantity(String text) {
		return normalizeQuantityText(text);
	}

	/** Whether the text is a whole number or "p/r". */
	public static boolean isValidNumber(String text) {
		// Accepts "12", "12/" and "12/3"; rejects "/3", "1/2/3", "-1", "1.5" and text with commas,
		// although convertQuantity reads some of these.
		return text != null && text.trim().matches("\\d+(/\\d*)?");
	}

	/** A price with at most digits decimals, grouped by thousands. */
	public static String formatPrice(double price, int digits) {
		// digits 2 builds "#,##0.##", and digits 0 or below builds "#,##0"; ',' and '.' are passed
		// on as the grouping and decimal signs.
		StringBuilder pattern = new StringBuilder("#,##0");
		if (digits > 0) {
			pattern.append('.');
			for (int i = 0; i < digits; i++) {
				pattern.append('#');
			}
		}
		return StringUtils.formatNumber(price, pattern.toString(), ',', '.');
	}

	/** Whether value has reached the limit (a limit of 0 or less means none). */
	public static boolean reachesLimit(double limit, double value) {
		// Example: limit 100 with value 100 gives true and with 99.9 false; a limit of 0 is never
		// reached.
		return limit > 0 && value >= limit;
	}

	// ---- session ----

	/** Installs the profile (null: keeps the current one) and names the file it is saved to. */
	public static void initProfile(com.jalrolix.dmscore.global.UserProfile profile, String fileName) {
		if (profile != null) {
			GlobalInfo.getInstance().setProfile(profile);
		}
		// With a null profile the current one is kept, and it must exist, since setFileName is
		// called on it either way.
		GlobalInfo.getInstance().getProfile().setFileName(fileName);
	}

	/** Whether a user is logged in (after a restart of the process the session may be gone). */
	public static boolean isValidState() {
		com.jalrolix.dmscore.model.OrgProfile user = GlobalInfo.getInstance().getProfile().getUserInfo();
		// A profile must be installed; a user whose staff id is 0 or below counts as not logged
		// in.
		return user != null && user.getStaffId() > 0;
	}

	public static boolean isAppStateValid() {
		return isValidState();
	}

	public static boolean isStateValid() {
		return isValidState();
	}

	public static boolean isAppDataValid() {
		return isValidState();
	}

	public static boolean isTaskValid() {
		return isValidState();
	}

	public static String createLogId() {
		// Alias of generateLogId: a new random id on every call.
		return generateLogId();
	}

	/** Logs how long an action took (from start to end) and counts it for its ScreenCode. */
	public static void logActionDuration(com.jalrolix.dmscore.global.ScreenCode event, java.util.Calendar start,
			java.util.Calendar end, String note) {
		java.util.ArrayList<Integer> counts = GlobalInfo.getInstance().getTimeLogCounts();
		// The counts list is indexed by the enum ordinal, so it must hold one entry per
		// ScreenCode; reordering the constants moves their counters.
		counts.set(event.ordinal(), counts.get(event.ordinal()) + 1);
		// Example: a start at 10:00:00.000 and an end at 10:00:01.250 log "1250 ms", followed by
		// the note when there is one.
		long ms = end.getTimeInMillis() - start.getTimeInMillis();
		AppLogger2.log(event.name(), ms + " ms" + (note == null || note.length() == 0 ? "" : " " + note), true, 1);
	}

	public static void showConnectionError() {
		showToast(StringUtils.getString(com.jalrolix.kirin.R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION));
	}

	public static void showLocationDisabled() {
		showToast(StringUtils.getString(com.jalrolix.kirin.R.string.NOTIFY_SETTING_GPS));
	}

	// ---- layout ----

	/** Layout parameters of the view's size (wrap content when it has none yet). */
	public static android.widget.LinearLayout.LayoutParams createLayoutParams(View view) {
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Only width and height are copied, not margins, gravity or weight, and the new object
		// changes nothing until it is set on a view.
		return new android.widget.LinearLayout.LayoutParams(lp.width, lp.height);
	}

	// ---- mock locations ----

	/** An installed app that may fake the device's position. */
	public static class MockApp {
		public final String packageName;
		public final String name;

		public MockApp(String packageName, String name) {
			this.packageName = packageName;
			this.name = name;
		}
	}

	/** Whether the app asks for the permission to fake locations. */
	public static boolean isMockLocationApp(android.content.pm.PackageManager pm, String packageName) {
		try {
			// GET_PERMISSIONS fills requestedPermissions, which is null for an app that asks for
			// none; asking for the permission is enough here, granted or not.
			android.content.pm.PackageInfo info = pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					if ("android.permission.ACCESS_MOCK_LOCATION".equals(p)) {
						return true;
					}
				}
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// not installed
		}
		return false;
	}

	/** The app's label, or its package name when it has none. */
	public static String getAppName(android.content.pm.PackageManager pm, String packageName) {
		try {
			return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	/** The installed apps that may fake locations (system apps only when includeSystem). */
	public static java.util.List<MockApp> getMockLocationApps(Context context, boolean includeSystem) {
		java.util.List<MockApp> list = new java.util.ArrayList<>();
		android.content.pm.PackageManager pm = context.getPackageManager();
		for (android.content.pm.ApplicationInfo app : pm.getInstalledApplications(0)) {
			// One getPackageInfo call per installed app, so the cost grows with their number; the
			// app itself is always left out.
			boolean system = (app.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
			if ((includeSystem || !system) && !app.packageName.equals(context.getPackageName())
					&& isMockLocationApp(pm, app.packageName)) {
				list.add(new MockApp(app.packageName, getAppName(pm, app.packageName)));
			}
		}
		return list;
	}

	/** Whether the developer setting "allow mock locations" is on (older Android). */
	@SuppressWarnings("deprecation")
	public static boolean isMockLocationSettingOn() {
		Context c = GlobalInfo.getContext();
		// True only when the setting exists and is not "0": "1" gives true, while "0", a missing
		// value or no context gives false.
		return c != null && !"0".equals(android.provider.Settings.Secure.getString(c.getContentResolver(),
				android.provider.Settings.Secure.ALLOW_MOCK_LOCATION))
				&& android.provider.Settings.Secure.getString(c.getContentResolver(),
						android.provider.Settings.Secure.ALLOW_MOCK_LOCATION) != null;
	}

	/** A table header cell: the text centred in a cell of width pixels, in the colours given. */
	public static TextView createHeaderText(int width, String text, int textColor, int backgroundColor, Context context) {
		TextView tv = new TextView(context);
		// LinearLayout parameters, so the cell belongs in a LinearLayout row; the width is in
		// pixels, e.g. from dpToPx, and the height fills the row.
		tv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(width,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(android.view.Gravity.CENTER);
		tv.setText(text);
		tv.setTextColor(textColor);
		tv.setBackgroundColor(backgroundColor);
		return tv;
	}

	/** The number typed, rounded half up to digits decimals, as plain text; "" when it is not a number. */
	public static String roundValue(String text, String digits) {
		try {
			// Blank digits mean 0 decimals; a digits text that is not a number also ends in "".
			int d = digits == null || digits.trim().length() == 0 ? 0 : Integer.parseInt(digits.trim());
			// Rounded half up, then trailing zeros dropped: a number read as 2.345 with "2" gives
			// "2.35", 2.50 with "1" gives "2.5", and 100 with "0" gives "100", since toPlainString
			// writes no exponent.
			return new java.math.BigDecimal(StringUtils.removeNumberFormat(text))
					.setScale(d, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return "";
		}
	}

	// ---- files of the app ----

	/** File chores of the login screen. */
	public static class FileHelper {

		/** Deletes the file, or the folder with everything in it. */
		public boolean deleteFile(java.io.File file) {
			if (file == null || !file.exists()) {
				return false;
			}
			// listFiles gives null for a plain file, so only folders recurse; the children go
			// first because a folder must be empty before it can be deleted.
			java.io.File[] children = file.listFiles();
			if (children != null) {
				for (java.io.File child : children) {
					deleteFile(child);
				}
			}
			// Only the outcome for this file or folder is returned; a child that could not be
			// deleted shows up here as false.
			return file.delete();
		}

		/** Tells the user that data is still being synchronized. */
		public void showPendingSync() {
			showToast(StringUtils.getString(com.jalrolix.kirin.R.string.MSG_EXECUTING_SYNDATA));
		}
	}

	private static final FileHelper FILE_HELPER = new FileHelper();

	public static FileHelper getFileHelper() {
		return FILE_HELPER;
	}

    // ---- database helpers (createParam family, generateLogId, getDbState, backupDatabase) ----

    /**
     * One parameter of a statement row: {"column", "value"} plus "function" (a BaseEntity.SqlFunction
     * name) when the server computes the value (SYSDATE, TRUNC, SEQUENCE, OPERATION "*+n"/"*-n").
     */
    public static com.jalrolix.dmscore.db.sql.request.SqlRequest createParam(String column, Object value,
            Object function) {
        // The keys are "column", "value" and, when a function is given, "function" holding its
        // toString text.
        com.jalrolix.dmscore.db.sql.request.SqlRequest param = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
        try {
            param.put("column", column);
            // A null value is stored as JSONObject.NULL, so the "value" key is always present.
            param.put("value", value == null ? org.json.JSONObject.NULL : value);
            if (function != null) {
                param.put("function", function.toString());
            }
        } catch (org.json.JSONException e) {
            // A failing put is only logged; the param comes back with the keys put so far.
            android.util.Log.e("createParam", "bad parameter " + column, e);
        }
        return param;
    }

    /** Id of one batch of changes sent to the server, which ignores a batch it has already applied. */
    public static String generateLogId() {
        // A random UUID, new on every call; a batch sent again must keep the id it had, so that
        // the server can recognise it.
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * State of the login's database file: 0 none, 1 only the plain download (to be ciphered), 2
     * ready.
     */
    public static int getDbState() {
        java.io.File db = new java.io.File(com.jalrolix.dmscore.db.dao.SqlUtils.getDatabasePath());
        // The ready database is checked first, so a plain download lying next to it still gives 2.
        if (db.exists()) {
            return 2;
        }
        // Example: for "5_7_DMSCoreDatabase" the plain file looked for is
        // "5_7_PlaintDMSCoreDatabase", in the same folder.
        java.io.File plain = new java.io.File(db.getParentFile(),
                db.getName().replace("_DMSCoreDatabase", "_PlaintDMSCoreDatabase"));
        return plain.exists() ? 1 : 0;
    }

    /** Whether the login's database is there and ready (getDbState 2). */
    public static boolean isDbReady() {
        return getDbState() == 2;
    }

    /** Empties the app's cache folder. */
    public static void clearCache() {
        // Only the contents go and the cache folder itself stays; the copies getPathFromUri made
        // go with the rest.
        Context c = GlobalInfo.getInstance().getAppContext();
        if (c != null) {
            java.io.File[] files = c.getCacheDir().listFiles();
            if (files != null) {
                for (java.io.File f : files) {
                    getFileHelper().deleteFile(f);
                }
            }
        }
    }

    /** Deletes what a database download leaves in the database folder (temp.zip). */
    public static void clearTempFiles() {
        Context c = GlobalInfo.getInstance().getAppContext();
        if (c != null) {
            getFileHelper().deleteFile(new java.io.File(
                    com.jalrolix.dmscore.nativelib.FileUtils.getDatabaseDir(c), "temp.zip"));
        }
    }

    /** Clean-up after a finished sync. */
    public static void runMaintenance() {
        clearTempFiles();
    }

    /** Tells the user that the database must be updated online first. */
    public static void showDbUpdateRequired() {
        showToast(StringUtils.getString(com.jalrolix.kirin.R.string.ERROR_NEED_UPDATE_DB));
    }

    /**
     * Moves the database of a role and shop aside (as {@code <name>_bk}), so that the next login
     * downloads a fresh one.
     */
    public static void backupDatabase(String roleId, String shopId) {
        java.io.File dir = new java.io.File(com.jalrolix.dmscore.db.dao.SqlUtils.getDatabasePath()).getParentFile();
        // The file name joins role id and shop id, e.g. "5_7_DMSCoreDatabase", in the folder of
        // the current database path.
        java.io.File db = new java.io.File(dir, roleId + "_" + shopId + "_DMSCoreDatabase");
        java.io.File backup = new java.io.File(dir, db.getName() + "_bk");
        if (db.exists()) {
            // An older backup is deleted first, so only one is kept per role and shop.
            backup.delete();
            // A failed move is only logged, and the database stays in place.
            if (!db.renameTo(backup)) {
                android.util.Log.e("backupDatabase", "cannot move " + db.getPath());
            }
        }
    }

	/** Message with a button and an optional second one (hidden when its text is empty). */
	public static android.app.AlertDialog showMessageDialog(Activity activity, CharSequence message, String positiveText,
			int positiveAction, String negativeText, int negativeAction, Object data) {
		// Works like the two-button showConfirmDialog on an activity: not cancelable, and the
		// actions go to the activity.
		return showDialogFull(null, activity, null, message, positiveText, positiveAction, negativeText, negativeAction, data, false);
	}

	public static android.app.AlertDialog showAlertDialog(Activity activity, CharSequence message, String positiveText,
			int positiveAction, String negativeText, int negativeAction, Object data) {
		return showMessageDialog(activity, message, positiveText, positiveAction, negativeText, negativeAction, data);
	}

	/** Shows the soft keyboard for the activity's focused view. */
	public void showKeyboard(Activity activity) {
		// Nothing happens when no view has focus; otherwise the keyboard opens for the focused
		// field.
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** quantity x price of the texts typed on a line (blank counts as 0), exactly, as text. */
	public static String calcAmount(String quantity, String price) {
		// Blank text counts as 0; any other text must be a plain number, since the BigDecimal
		// parse throws NumberFormatException on grouping commas.
		java.math.BigDecimal q = new java.math.BigDecimal(StringUtils.isNullOrEmpty(quantity) ? "0" : quantity.trim());
		java.math.BigDecimal p = new java.math.BigDecimal(StringUtils.isNullOrEmpty(price) ? "0" : price.trim());
		// An exact product whose scale is the sum of both: "2" times "1.5" gives "3.0", and "1.25"
		// times "4" gives "5.00".
		return q.multiply(p).toPlainString();
	}

	/** A count of packages in units, for a product of convfact units a package. */
	public static long convertByUnit(long packages, int convfact) {
		// Example: 3 packages with convfact 12 give 36 units; a convfact of 0 or below counts as 1
		// and gives 3.
		return packages * Math.max(1, convfact);
	}
}
