/*
 * Shows one follow-up problem record in an inflated detail layout and turns its three buttons into
 * actions on the owning fragments. The constructor inflates detailView and looks up each label and
 * value view once. bindFollowProblem then fills those views from a ProblemInfo, blanking or hiding
 * a label whose value is empty, and uses the status to decide whether update and new are enabled.
 * onClick forwards each button press to parentFragment and, for update and new, also reaches
 * FollowProblemFragment through the parent's fragment lookup, passing along the record last bound.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemInfo;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

public class FollowProblemDetailView extends LinearLayout implements View.OnClickListener {
	public static final int REQUEST_BASE = 1000;
	/**
	 * Action codes given to DialogUtils.showActionDialog for the agree and deny buttons of the
	 * new-detail prompt; the code that handles the dialog result compares against these values.
	 */
	public static final int ACTION_AGREE = 5;
	public static final int ACTION_DENY = 6;
	Context context;
	TextView staffText;
	TextView titleStaffText;
	TextView createDateText;
	TextView titleCreateDateText;
	TextView doneDateText;
	TextView titleDoneDateText;
	TextView statusText;
	TextView titleStatusText;
	TextView contentText;
	TextView titleContentText;
	TextView remindDateText;
	TextView titleRemindDateText;
	TextView problemTypeText;
	TextView titleProblemTypeText;
	TextView customerText;
	TextView titleCustomerText;
	public View detailView; 
	public Button closeButton;
	public Button updateButton;
	public Button newButton;
	/**
	 * Record from the last bindFollowProblem call, which onClick passes on; until the first bind
	 * it is null.
	 */
	ProblemInfo followProblem;
	
	public BaseFragment parentFragment;
	public FollowProblemDetailView(Context context, BaseFragment parentFragment) {
		super(context);
		this.context = context;
		this.parentFragment = parentFragment;
		// getContext() must be an Activity or this cast throws. Inflating with a null parent
		// leaves detailView unattached, and the constructor never adds it to this LinearLayout, so
		// the caller places the public detailView itself.
		detailView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_tbhv_follow_problem_detail, null);
		closeButton = (Button) detailView.findViewById(R.id.btCloseFollowProblemDetail);
		closeButton.setOnClickListener(this);
		updateButton = (Button) detailView.findViewById(R.id.btUpdateFollowProblemDetail);
		updateButton.setOnClickListener(this);
		newButton = (Button) detailView.findViewById(R.id.btNewFollowProblemDetail);
		newButton.setOnClickListener(this);
		staffText = (TextView) detailView.findViewById(R.id.tvFollowProblemStaff);
		titleStaffText = (TextView) detailView.findViewById(R.id.tvTitleFollowProblemStaff);
		createDateText = (TextView) detailView.findViewById(R.id.tvFollowProblemCreateDate);
		titleCreateDateText = (TextView) detailView.findViewById(R.id.tvTitleFollowProblemCreateDate);
		doneDateText = (TextView) detailView.findViewById(R.id.tvFollowProblemDoneDate);
		titleDoneDateText = (TextView) detailView.findViewById(R.id.tvTitleFollowProblemDoneDate);
		statusText = (TextView) detailView.findViewById(R.id.tvFollowProblemStatus);
		titleStatusText = (TextView) detailView.findViewById(R.id.tvTitleFollowProblemStatus);
		contentText = (TextView) detailView.findViewById(R.id.tvFollowProblemContent);
		titleContentText = (TextView) detailView.findViewById(R.id.tvTitleFollowProblemContent);
		problemTypeText = (TextView) detailView.findViewById(R.id.tvTypeProblem);
		titleProblemTypeText = (TextView) detailView.findViewById(R.id.tvTitleTypeProblem);
		remindDateText = (TextView) detailView.findViewById(R.id.tvRemindDate);
		titleRemindDateText = (TextView) detailView.findViewById(R.id.tvTitleRemindDate);
		customerText = (TextView) detailView.findViewById(R.id.tvCustomer);
		titleCustomerText = (TextView) detailView.findViewById(R.id.tvTitleCustomer);
	}
	
	public void bindFollowProblem(ProblemInfo data) {
		followProblem = data;
		// Builds "code - name", adding the separator only when the code is non-empty; for example
		// S01 and NAME give "S01 - NAME".
		String staffStr = followProblem.staffCode;
		if(!StringUtils.isEmpty(staffStr)) {
			staffStr += " - ";
		}
		staffStr += followProblem.staffName;
		staffText.setText(staffStr);
		// When both parts are empty, the value and its title are set to empty text rather than
		// hidden, so the row keeps its space.
		if(StringUtils.isEmpty(followProblem.staffCode) 
				&& StringUtils.isEmpty(followProblem.staffName)) {
			staffText.setText("");
			titleStaffText.setText("");
		}
		// Reformats the stored yyyy-MM-dd HH:mm:ss value as dd/MM/yyyy; the empty check below
		// overwrites whatever formatDate returned for an empty value.
		createDateText.setText(DateUtils.formatDate(followProblem.createDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
		if(StringUtils.isEmpty(followProblem.createDate)) {
			createDateText.setText("");
			titleCreateDateText.setText("");
		}
		doneDateText.setText(DateUtils.formatDate(followProblem.doneDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
		// The title is made visible on each bind because an earlier bind with no done date may
		// have left it INVISIBLE; INVISIBLE, unlike GONE, keeps its space in the layout.
		titleDoneDateText.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(followProblem.doneDate)) {
			doneDateText.setText("");
			titleDoneDateText.setVisibility(View.INVISIBLE);
		}
		// Status drives the buttons: only status 2 enables update and new, while 1 and 3 disable
		// both. Any other value blanks the status text and title but leaves both buttons as the
		// previous bind set them.
		if(followProblem.status == 1) {
			statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
			DialogUtils.setButtonEnabled(updateButton, false);
			DialogUtils.setButtonEnabled(newButton, false);
		} else if(followProblem.status == 2) {
			statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
			DialogUtils.setButtonEnabled(updateButton, true);
			DialogUtils.setButtonEnabled(newButton, true);
		} else if(followProblem.status == 3) {
			statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));
			DialogUtils.setButtonEnabled(updateButton, false);
			DialogUtils.setButtonEnabled(newButton, false);
		} else {
			statusText.setText("");
			titleStatusText.setText("");
		}
		
		contentText.setText(followProblem.content);
		if(StringUtils.isEmpty(followProblem.content)) {
			contentText.setText("");
			titleContentText.setText("");
		}
		problemTypeText.setText(followProblem.problemType);
		if(StringUtils.isEmpty(followProblem.problemType)) {
			problemTypeText.setText("");
			titleProblemTypeText.setText("");
		}
		remindDateText.setText(DateUtils.formatDate(followProblem.remindDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
		titleRemindDateText.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(followProblem.remindDate)) {
			remindDateText.setText("");
			titleRemindDateText.setVisibility(View.INVISIBLE);
		}
		// Joins code, name, address and district, adding each separator only when the part before
		// it is non-empty; for example C1, Shop A, 12 Main St and D1 give "C1 - Shop A, 12 Main
		// St, D1".
		String custStr = "";
		if(!StringUtils.isEmpty(followProblem.customerCode)) {
			custStr = followProblem.customerCode + " - ";
		}
		custStr += followProblem.customerName;
		if(!StringUtils.isEmpty(followProblem.customerName)) {
			custStr += ", ";
		}
		custStr += followProblem.address;
		if(!StringUtils.isEmpty(followProblem.address)) {
			custStr += ", ";
		}
		custStr += followProblem.district;
		customerText.setText(custStr);
		// Reset to VISIBLE first so that views collapsed by an earlier bind reappear.
		customerText.setVisibility(View.VISIBLE);
		titleCustomerText.setVisibility(View.VISIBLE);
		// GONE collapses both the customer row and its title, but only when the joined text is
		// empty.
		if(StringUtils.isEmpty(custStr)) {
			customerText.setVisibility(View.GONE);
			titleCustomerText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each button press reaches parentFragment.onClick first; update and new then act on
		// followProblem.
		if(v == closeButton) {
			parentFragment.onClick(v);
		} else if(v == updateButton) {
			parentFragment.onClick(v);
			// FollowProblemFragment is looked up by the tag DialogUtils derives from its class; if
			// it is not found, nothing happens beyond the forwarded click.
			FollowProblemFragment f = (FollowProblemFragment) parentFragment.findFragment(DialogUtils.getFragmentTag(FollowProblemFragment.class));
			if(f != null) {
				// Asks the list fragment to confirm an update of the bound record.
				f.confirmUpdate(followProblem, true);
			}
		} else if(v == newButton) {
			parentFragment.onClick(v);
			FollowProblemFragment f = (FollowProblemFragment) parentFragment.findFragment(DialogUtils.getFragmentTag(FollowProblemFragment.class));
			if(f != null) {
				// Opens a two-button prompt on the fragment's activity, which must be a
				// TBHVActivity or the cast throws; agree and deny report ACTION_AGREE and
				// ACTION_DENY, with followProblem attached.
				DialogUtils.showActionDialog(f, (TBHVActivity) f.getActivity(), StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_NEW_FOLLOW_PROBLEM_DETAIL), 
						StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_AGREE, 
						StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_DENY, followProblem);
			}
		}
	}
	
	public void setBusy(boolean busy) {
	}

	public void clearDetail() {
	}
}
