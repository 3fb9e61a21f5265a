/*
 * Builds the content of the problem detail popup. The constructor inflates a separate popupView,
 * exposed as a public field and not added to this layout, and caches its text fields. bind then
 * copies a ProblemDetail into those fields. The close button's clicks go to the supplied
 * BaseFragment, and the perform button shows only for a newly created problem when access setup
 * left the button visible.
 */
package com.jalrolix.dmscore.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemDetail;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ProblemDetailPopup extends LinearLayout implements
		android.view.View.OnClickListener {
	TextView typeText;
	TextView createDateText;
	TextView remindDateText;
	TextView statusText;
	TextView doneDateText;
	TextView customerInfoText;
	TextView contentText;

	Button closeButton;

	public View popupView;

	Context context;
	ProblemDetail problem;
	public BaseFragment actionListener;

	public ProblemDetailPopup(Context context, final BaseFragment actionListener) {
		super(context);
		this.context = context;
		this.actionListener = actionListener;

		popupView = ((Activity) this.getContext()).getLayoutInflater().inflate(
				R.layout.layout_custom_popup_detail_problem_gsnpp_view, null);

		typeText = (TextView) popupView.findViewById(R.id.tvTypeProblem);
		createDateText = (TextView) popupView.findViewById(R.id.tvCreateDate);
		remindDateText = (TextView) popupView.findViewById(R.id.tvRemindDate);
		statusText = (TextView) popupView.findViewById(R.id.tvProblemStatus);
		doneDateText = (TextView) popupView.findViewById(R.id.tvDoneDate);
		customerInfoText = (TextView) popupView
				.findViewById(R.id.tvCustomerInfo);
		contentText = (TextView) popupView
				.findViewById(R.id.tvProblemContent);
		closeButton = (Button) popupView.findViewById(R.id.btCloseProblemDetail);

		// Close clicks are handled by the fragment, not by this class's empty onClick.
		closeButton.setOnClickListener(actionListener);
		performButton = (Button) ViewAccessController.getInstance().setupGoneView(popupView, R.id.btPerform, 
				AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_THUCHIEN);
		// The visibility is stored once, right after access setup, because bind changes the
		// button's visibility later and would hide the original setting.
		performAllowed = performButton.getVisibility() != View.GONE;
	}

	Button performButton;
	boolean performAllowed;
	public void bind(ProblemDetail p){
		// A null detail is ignored, so the previous content stays on screen.
		if(p == null)
			return;
		problem = p;
		typeText.setText(p.type);
		createDateText.setText(p.createDate);
		remindDateText.setText(p.remindDate);
		// Statuses 0, 1 and 2 map to created, supervisor-done and higher-level-done texts; any
		// other value keeps the old text.
		if(p.status == 0){
			statusText.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE));
		}else if(p.status == 1){
			statusText.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
		}else if(p.status == 2){
			statusText.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
		}
		doneDateText.setText(p.doneDate);
		// Builds one line of customer info. When the code is non-null it gives "code - name", and
		// then a street is added after a comma with the district after a space, or the district
		// alone after a comma. For example, "C1", "Shop A", street "Main" and district "D1" give
		// "C1 - Shop A, Main D1".
		String infoText = "";
		if(p.customer.getCustomerCode() != null){
			infoText = p.customer.getCustomerCode() + " - " + p.customer.getCustomerName();
		}else{
			if (!StringUtils.isEmpty(p.customer.getCustomerCode())) {
				infoText += p.customer.getCustomerCode();
				if (!StringUtils.isEmpty(p.customer.getCustomerName())) {
					infoText += " - ";
				}
			}
			if (!StringUtils.isEmpty(p.customer.getCustomerName())) {
				infoText += p.customer.getCustomerName();
			}
		}
		if (!StringUtils.isEmpty(p.customer.getStreet())) {
			infoText += ", " + p.customer.getStreet();
			if (!StringUtils.isEmpty(p.customer.shop.district)) {
				infoText += " " + p.customer.shop.district;
			}
		} else {
			if (!StringUtils.isEmpty(p.customer.shop.district)) {
				infoText += ", " + p.customer.shop.district;
			}
		}
		customerInfoText.setText(infoText.trim());
		contentText.setText(p.content);
		// Reads problem.status, which equals p.status here, together with the flag captured when
		// the popup was built.
		if(problem.status == 0 && performAllowed){
			performButton.setVisibility(View.VISIBLE);
		}else{
			performButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Clicks on the popup container itself do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
