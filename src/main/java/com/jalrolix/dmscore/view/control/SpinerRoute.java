/*
 * Wraps a MySpinner inflated from layout_spiner_route and forwards adapter, selection, prompt,
 * listener and width calls to it. The mode set at construction decides how the spinner is
 * obtained: through ViewAccessController.setupView with an access action code, or, in the special
 * mode, straight from the layout with special mode switched on.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

public class SpinerRoute extends LinearLayout{

	private int MODE_ROUTE = 0;
	private int MODE_SUPERVISOR = 1;
	private int MODE_SALES_ROUTE = 2;
	private static final int MODE_SPECIAL = 4;
	private int mode;
	MySpinner spinner;

	/**
	 * Only modes 0, 1, 2 and 4 assign spinner; the AttributeSet constructor runs this with mode
	 * still 0, the route mode.
	 */
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_spiner_route, this);
		if(mode == MODE_ROUTE){
			// Route and sales-route modes pass the same action code; supervisor mode passes a
			// different one.
			spinner = (MySpinner)ViewAccessController.getInstance().setupView(view,R.id.spinerRoute,AccessCodes.ActionCode.NVBH_LOTRINH_TUYEN);
		}else if(mode == MODE_SUPERVISOR){
			spinner = (MySpinner)ViewAccessController.getInstance().setupView(view, R.id.spinerRoute, AccessCodes.ActionCode.GSNPP_GIAMSAT_VITRINHANVIEN_DANHSACHNHANVIEN);
		}else if(mode == MODE_SALES_ROUTE){
			spinner = (MySpinner)ViewAccessController.getInstance().setupView(view,R.id.spinerRoute,AccessCodes.ActionCode.NVBH_LOTRINH_TUYEN);
		}
		else if(mode == MODE_SPECIAL){
			spinner = (MySpinner) view.findViewById(R.id.spinerRoute);
			spinner.setSpecialMode(true);
		}
	}

	public SpinerRoute(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}

	public SpinerRoute(Context context, int mode) {
		super(context);
		// mode must be set before initView, because initView branches on it.
		this.mode = mode;
		initView(context);
	}

	public int getSelectedPosition() {
		return spinner.getSelectedItemPosition();
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setRouteAdapter(StringSpinnerAdapter adapter){
		spinner.setAdapter(adapter);
	}
	
	public void setDataAdapter(TextRowAdapter adapter){
		spinner.setAdapter(adapter);
	}

	/**
	 * The listener is handed both to ViewAccessController.bindSpinnerSelection and to the
	 * spinner's own setSelectedListener.
	 */
	public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener){
		ViewAccessController.getInstance().bindSpinnerSelection(spinner, listener);
		spinner.setSelectedListener(listener);
	}

	public void setPrompt(String s){
		spinner.setPrompt(s);
	}
	
	public void setSelection(int position){
		spinner.setSelection(position);
	}



	@Override
	public void setMinimumWidth(int minWidth) {
		// Takes dp and converts it to pixels; the minimum is applied to the inner spinner, not to
		// this layout.
		spinner.setMinimumWidth(DialogUtils.dpToPx(minWidth));
	}
}
