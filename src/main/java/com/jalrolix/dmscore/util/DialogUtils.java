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

import com.jalrolix.dmscore.global.GlobalInfo;

/**
 * Screen, keyboard, dialog and device helpers shared by the screens.
 */
public class DialogUtils {

	private static DialogUtils instance;

	public static synchronized DialogUtils getInstance() {
		if (instance == null) {
			instance = new DialogUtils();
		}
		return instance;
	}

	// ---- sizes ----

	/** Converts density-independent pixels to pixels on this device. */
	public static int dpToPx(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayResources().getDisplayMetrics()));
	}

	public static int dp(int dp) {
		return dpToPx(dp);
	}

	public static int toPx(int dp) {
		return dpToPx(dp);
	}

	private static Resources displayResources() {
		Context c = GlobalInfo.getContext();
		return c != null ? c.getResources() : Resources.getSystem();
	}

	public int getScreenWidth() {
		return displayResources().getDisplayMetrics().widthPixels;
	}

	// ---- fragment tags ----

	/** Tag under which a fragment of this class is added: its class name. */
	public static String getFragmentTag(Class<?> c) {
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
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setMaxLength(EditText edit, int maxLength) {
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public static void setButtonEnabled(View button, boolean enabled) {
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1f : 0.5f);
	}

	// ---- device state ----

	public static boolean isNetworkAvailable() {
		Context c = GlobalInfo.getContext();
		if (c == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

    // ---- database helpers (createParam family, generateLogId, getDbState, backupDatabase) ----

    /**
     * One parameter of a statement row: {"column", "value"} plus "function" (a BaseEntity.SqlFunction
     * name) when the server computes the value (SYSDATE, TRUNC, SEQUENCE, OPERATION "*+n"/"*-n").
     */
    public static com.jalrolix.dmscore.db.sql.request.SqlRequest createParam(String column, Object value,
            Object function) {
        com.jalrolix.dmscore.db.sql.request.SqlRequest param = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
        try {
            param.put("column", column);
            param.put("value", value == null ? org.json.JSONObject.NULL : value);
            if (function != null) {
                param.put("function", function.toString());
            }
        } catch (org.json.JSONException e) {
            android.util.Log.e("createParam", "bad parameter " + column, e);
        }
        return param;
    }

    /** Id of one batch of changes sent to the server, which ignores a batch it has already applied. */
    public static String generateLogId() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * State of the login's database file: 0 none, 1 only the plain download (to be ciphered), 2
     * ready.
     */
    public static int getDbState() {
        java.io.File db = new java.io.File(com.jalrolix.dmscore.db.dao.SqlUtils.getDatabasePath());
        if (db.exists()) {
            return 2;
        }
        java.io.File plain = new java.io.File(db.getParentFile(),
                db.getName().replace("_DMSCoreDatabase", "_PlaintDMSCoreDatabase"));
        return plain.exists() ? 1 : 0;
    }

    /**
     * Moves the database of a role and shop aside (as {@code <name>_bk}), so that the next login
     * downloads a fresh one.
     */
    public static void backupDatabase(String roleId, String shopId) {
        java.io.File dir = new java.io.File(com.jalrolix.dmscore.db.dao.SqlUtils.getDatabasePath()).getParentFile();
        java.io.File db = new java.io.File(dir, roleId + "_" + shopId + "_DMSCoreDatabase");
        java.io.File backup = new java.io.File(dir, db.getName() + "_bk");
        if (db.exists()) {
            backup.delete();
            if (!db.renameTo(backup)) {
                android.util.Log.e("backupDatabase", "cannot move " + db.getPath());
            }
        }
    }
}
