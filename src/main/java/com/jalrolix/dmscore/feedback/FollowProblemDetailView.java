/*
 * Detail panel for one followed-up problem. bind fills the text fields, sets the action buttons by
 * status, and rebuilds the history table and attachment list from a ProblemItem. Close goes to the
 * host fragment. Update and redo go to the SupervisorFollowProblemFragment found through the host;
 * redo first resets the problem and then asks for confirmation with ACTION_AGREE or ACTION_DENY.
 * Attachments are shown as local files when present, otherwise as remote items opened through a
 * download task. bind must run before update or redo is clicked, since both use problem.
 */
package com.jalrolix.dmscore.feedback;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemAttachment;
import com.jalrolix.dmscore.model.report.ProblemHistory;
import com.jalrolix.dmscore.model.report.ProblemItem;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.file.FileAttachViewHolder;
import com.jalrolix.dmscore.view.control.file.FileListView;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.statistic.HistoryRowView;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.List;

public class FollowProblemDetailView extends LinearLayout implements OnClickListener, AttachFileListener {
	public static final int ACTION_AGREE = 5;
	public static final int ACTION_DENY = 6;

	public static final int REQUEST_CODE_ATTACH = 1000;

	GlobalBaseActivity activity;
	public Button closeButton;
	public Button updateButton;
	public Button newButton;
	public BaseFragment host;
	public View detailView;
	TextView tvStaff;
	TextView tvCustomer;
	TextView tvType;
	TextView tvCreateDate;
	TextView tvRemindDate;
	TextView tvDoneDate;
	TextView tvStatus;
	TextView tvContent;
	ProblemItem problem;
	private DMSTableView historyTable;
	private LinearLayout attachLayout;

	public FollowProblemDetailView(GlobalBaseActivity c, BaseFragment h) {
		super(c);
		activity = c;
		host = h;
		// The layout is inflated without a parent and is not added to this LinearLayout here; it
		// is reached through the public detailView field.
		detailView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_follow_problem_detail, null);
		closeButton = (Button) detailView.findViewById(R.id.btCloseFollowProblemDetail);
		closeButton.setOnClickListener(this);
		// These buttons go through the access controller with their action codes, which may leave
		// them hidden.
		updateButton = (Button) ViewAccessController.getInstance().setupGoneView(detailView, R.id.btUpdateFollowProblemDetail, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_THUCHIEN);
		ViewAccessController.getInstance().bindClickListener(updateButton, this);
		newButton = (Button) ViewAccessController.getInstance().setupGoneView(detailView, R.id.btNewFollowProblemDetail, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_LAMLAI);
		ViewAccessController.getInstance().bindClickListener(newButton, this);
		tvStaff = (TextView) detailView.findViewById(R.id.tvFollowProblemStaff);
		tvCustomer = (TextView) detailView.findViewById(R.id.tvFollowProblemCustomer);
		tvType = (TextView) detailView.findViewById(R.id.tvTypeProblem);
		tvCreateDate = (TextView) detailView.findViewById(R.id.tvFollowProblemCreateDate);
		tvRemindDate = (TextView) detailView.findViewById(R.id.tvFollowProblemRemindDate);
		tvDoneDate = (TextView) detailView.findViewById(R.id.tvFollowProblemDoneDate);
		tvStatus = (TextView) detailView.findViewById(R.id.tvFollowProblemStatus);
		tvContent = (TextView) detailView.findViewById(R.id.tvFollowProblemContent);
		historyTable = (DMSTableView) detailView.findViewById(R.id.tbHistory);
		attachLayout = (LinearLayout) detailView.findViewById(R.id.llAttach);
		setupHistoryTable();
	}

	private void setupHistoryTable() {
		// A HistoryRowView with no item bound serves as the table header.
		HistoryRowView header = new HistoryRowView(activity);
		historyTable.setHeader(header);
	}

	private void showAttachments() {
		// Cleared first so that binding again does not add duplicate attachment views.
		attachLayout.removeAllViews();
		if(problem != null){
			List<ProblemAttachment> attachments = problem.attachments;
			if(!(attachments == null || attachments.isEmpty())){
				for (int i = 0, n = problem.attachments.size(); i < n; i++) {
					ProblemAttachment attachment = problem.attachments.get(i);
					File file = new File(attachment.filePath);
					FileItem fItem;
					// A file at the stored path is used directly; otherwise a remote item is built
					// from the same path, keeping its file name and extension.
					if(file.exists()){
						fItem = new FileItem(file, 1);
					}
					else {
						// Files not present locally are loaded from the server
						String url = "http://files.example:8080/portal" + attachment.filePath;
						fItem = new FileItem(url, file.getName(), FileOpener.getExtension(file), 1);
					}

					// A non-empty display name replaces the one FileItem derives.
					if(!StringUtils.isEmpty(attachment.displayName)) fItem.displayName = attachment.displayName;
					FileAttachViewHolder holder = new FileAttachViewHolder(getContext(), attachLayout, this, false);
					holder.bind(fItem, i);
					attachLayout.addView(holder.itemView);
				}
			}
		}
	}

	private void showHistory() {
		historyTable.clearRows();
		// No problem or no history hides the whole table instead of showing only a header.
		boolean isEmpty = problem == null ||
				problem.histories == null || problem.histories.size() <= 0;
		if (isEmpty) {
			historyTable.setVisibility(GONE);
		} else {
			historyTable.setVisibility(VISIBLE);
			int i = 0;
			for (int n = problem.histories.size(); i < n; i++) {
				ProblemHistory o = problem.histories.elementAt(i);
				// Writes the 1-based position into the model, so the third entry shows "3".
				o.stt = "" + (i + 1);
				HistoryRowView row = new HistoryRowView(activity);
				row.bindItem(o);
				historyTable.addRow(row);
			}
		}
	}

	public void bind(ProblemItem item) {
		problem = item;
		tvStaff.setText(problem.staffCode + " - " + problem.staffName);
		tvCustomer.setText(item.customerName);
		tvCreateDate.setText(problem.createDate);
		tvRemindDate.setText(problem.remindDate);
		tvDoneDate.setText(problem.doneDate);
		// Only status 1 keeps the buttons, and leaves them to applyAccessOverride with 2; status 0
		// and every other value hide both.
		if (problem.status == 0) {
			tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
			newButton.setVisibility(GONE);
			updateButton.setVisibility(GONE);
		} else if (problem.status == 1) {
			tvStatus.setText(StringUtils.getString(R.string.TEXT_BUTTON_HAVE_DONE));
			ViewAccessController.getInstance().applyAccessOverride(newButton, 2);
			ViewAccessController.getInstance().applyAccessOverride(updateButton, 2);
		} else {
			tvStatus.setText(StringUtils.getString(R.string.TEXT_CLOSED));
			newButton.setVisibility(GONE);
			updateButton.setVisibility(GONE);
		}
		tvType.setText(problem.type);
		tvContent.setText(problem.content);
		showHistory();
		showAttachments();
	}

	@Override
	public void onDeleteRequested(int _id) {
	}

	@Override
	public void onDownloadRequested(FileItem item) {
		// Any attachment row can start a download through FileListView.FileDownloadTask.
		new FileListView.FileDownloadTask(item, activity).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Passes the close button on as the view, so the host can tell which control was
			// pressed.
			host.onClick(v);
		} else if (v == updateButton) {
			// If the fragment is not found by its tag, the click does nothing.
			SupervisorFollowProblemFragment fragment = (SupervisorFollowProblemFragment) host
					.findFragment(DialogUtils
							.getTag(SupervisorFollowProblemFragment.class));
			if (fragment != null) {
				fragment.confirmUpdateProblem(problem);
			}
		} else if (v == newButton) {
			SupervisorFollowProblemFragment fragment = (SupervisorFollowProblemFragment) host
					.findFragment(DialogUtils.getTag(SupervisorFollowProblemFragment.class));
			if (fragment != null) {
				// Status, followCount and doneDate change on the shared ProblemItem before the
				// dialog opens, and that same object is the dialog's payload.
				problem.status = 0;
				problem.followCount++;
				problem.doneDate = null;
				String s = StringUtils
						.getString(R.string.TEXT_NOTIFY_ACTION_NEW_FOLLOW_PROBLEM_DETAIL);
				// The fragment is the dialog's receiver and gets ACTION_AGREE or ACTION_DENY along
				// with the problem.
				DialogUtils.showConfirmDialog(fragment, (GlobalBaseActivity) fragment.getActivity(),
						s, StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
						ACTION_AGREE, StringUtils
								.getString(R.string.TEXT_BUTTON_DENY), ACTION_DENY,
						problem);
			}
		}
	}
}
