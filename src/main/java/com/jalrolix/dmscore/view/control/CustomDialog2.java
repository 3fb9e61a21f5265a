/*
 * Wraps a CustomDialog that is built on the first show() from the custom_dialog layout, with the
 * stored icon resource and title placed in it. Until show() runs, view and dialog are null, so
 * cancel() and dismiss() do nothing and a click listener is only stored. After that, the same
 * dialog and view are reused. Back-key presses reach onKey, which reports them to cancelListener
 * while still letting the dialog handle the key itself.
 */
package com.jalrolix.dmscore.view.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.kirin.R;

public class CustomDialog2 implements DialogInterface.OnKeyListener, DialogInterface {

	protected CustomDialog dialog;// dialog de hien thi
	protected String title;// tieu de cho dialog
	protected View view;// view cau hinh
	protected View.OnClickListener clickListener;// listener cho su kien click
	protected OnCancelListener cancelListener;// trinh xu li su kien back
	protected Context context;// ngu canh
	protected Object tag;

	public View getView() {
		return view;
	}

	public Object getTag() {
		return tag;
	}

	public void setCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void cancel() {
		Dialog dialog = this.dialog;
		if (dialog != null)
			dialog.cancel();
	}

	/**
	 * If the view already exists, the listener is attached at once; otherwise show() attaches it
	 * when it inflates the view. A null listener leaves any earlier one on the view in place.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		if (view != null && clickListener != null) {
			view.setOnClickListener(clickListener);
		}
	}

	@Override
	public void dismiss() {
		Dialog dialog = this.dialog;
		if (dialog != null)
			dialog.dismiss();
	}

	public void setIcon(int iconRes) {
		this.iconRes = iconRes;
	}

	int iconRes;// resource cho icon

	public CustomDialog2(Context _context, int iconRes, String title) {
		tag = null;
		view = null;
		context = null;
		dialog = null;
		this.title = "";
		clickListener = null;
		cancelListener = null;
		this.context = _context;
		this.title = title;
		this.iconRes = iconRes;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTag(Object t) {
		tag = t;
	}

	public void show() {// hien thi dialog
		// The view and dialog are created only once, and title and iconRes are read only here.
		// Calling setTitle or setIcon after the first show() therefore leaves the displayed dialog
		// unchanged.
		if (dialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.custom_dialog, null);
			if (clickListener != null)
				view.setOnClickListener(clickListener);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			imgIcon.setImageResource(iconRes);
			tvTitle.setText(title);
			builder.setContentView(view);
			dialog = builder.create();
		}
		dialog.setOnKeyListener(this);
		dialog.show();
	}

	/**
	 * Xu ly su kien key
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// handle on cancel
			if (cancelListener != null) {
				cancelListener.onCancel(this);
			}
		}
		// Returning false leaves the event unconsumed, so the dialog still processes the back key
		// after the listener runs.
		return false;
	}
}
