/*
 * Builds a detail panel for one feedback problem. The constructor inflates a separate layout and
 * wires the close and done buttons. bindProblem fills the text fields from a Feedback and then
 * rebuilds the attachment list. Clicks on the two buttons go to the supplied ItemClickListener
 * with the action ids given at construction and the stored problem. Attachment rows call back into
 * onDownloadRequested, which starts a download task on the owning activity.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.report.ProblemAttachment;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.file.FileAttachViewHolder;
import com.jalrolix.dmscore.view.control.file.FileListView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;

public class ProblemDetailView extends LinearLayout implements View.OnClickListener,
		AttachFileListener {

	/**
	 * Last non-null Feedback given to bindProblem; it stays null until the first such bind and is
	 * the object onClick hands to the listener.
	 */
	Feedback problem;

	TextView typeView;
	TextView createDateView;
	TextView remindDateView;
	TextView statusView;
	TextView doneDateView;
	TextView customerInfoView;
	TextView contentView;
	LinearLayout attachLayout;

	Button closeButton;
	Button doneButton;

	GlobalBaseActivity activity;

	public ItemClickListener listener;
	public View detailView;

	/**
	 * Ids that onClick passes to listener.onItemAction: closeActionId for closeButton and
	 * doneActionId for doneButton.
	 */
	int closeActionId;
	int actionId;
	int doneActionId;

	public ProblemDetailView(GlobalBaseActivity activity,
			ItemClickListener listener, int closeActionId, int actionId,
			int doneActionId) {
		super(activity);

		this.activity = activity;
		this.listener = listener;

		this.closeActionId = closeActionId;
		this.actionId = actionId;
		this.doneActionId = doneActionId;

		// layout chi tiet van de
		detailView = ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.layout_custom_popup_detail_problem_nvbh_view, null);

		// The tree inflated just above has no parent, and the constructor never adds it to this
		// LinearLayout, so callers must place detailView themselves; every findViewById here
		// searches that tree, not this view.
		typeView = (TextView) detailView.findViewById(R.id.tvTypeProblem);
		createDateView = (TextView) detailView
				.findViewById(R.id.tvCreateDate);
		remindDateView = (TextView) detailView
				.findViewById(R.id.tvRemindDate);
		statusView = (TextView) detailView.findViewById(R.id.tvStatus);
		doneDateView = (TextView) detailView
				.findViewById(R.id.tvDoneDate);
		customerInfoView = (TextView) detailView
				.findViewById(R.id.tvCustomerInfo);
		contentView = (TextView) detailView
				.findViewById(R.id.tvProblemContent);

		// close

		closeButton = (Button) detailView
				.findViewById(R.id.btCloseProblemDetail);
		closeButton.setOnClickListener(this);

		// The done button is looked up through ViewAccessController with an action code, and its
		// click listener is also bound through the controller, unlike closeButton, which is wired
		// directly.
		doneButton = (Button) ViewAccessController.getInstance().setupView(
				detailView, R.id.btDoneProblemDetail,
				AccessCodes.ActionCode.NVBH_CANTHUCHIEN_DATHUCHIENCHITIETVANDE);

		ViewAccessController.getInstance().bindClickListener(doneButton, this);

		attachLayout = (LinearLayout) detailView.findViewById(R.id.llAttach);
	}

	/**
	 * hien thi file dinh kem
	 */
	private void renderAttachments() {
		// Clearing first makes repeated binds replace the previous problem's attachments instead
		// of appending to them, and leaves the list empty when the new problem has none.
		attachLayout.removeAllViews();

		if (problem == null || problem.getFeedbackItems() == null
				|| problem.getFeedbackItems().isEmpty()) {
			return;
		}

		int numImages = problem.getFeedbackItems().size();

		for (int i = 0; i < numImages; i++) {
			ProblemAttachment image = problem.getFeedbackItems().get(i);

			// A path that exists on the device is attached as a local file; otherwise the same
			// path is appended to a fixed server prefix, and name and extension come from the
			// path, e.g. a path ending in /img/a.jpg gives the name a.jpg.
			File f = new File(image.path);
			FileItem file = null;
			if (f.exists()) {
				file = new FileItem(f, 1);
			} else {
				String url = "https://files.example:8080/app" + image.path;
				String fileName = f.getName();
				String extension = FileOpener.getExtension(f);
				file = new FileItem(url, fileName, extension,
						1);
			}

			// fileId is copied only when non-empty, so a blank id leaves whatever the FileItem
			// constructor set.
			if (!StringUtils.isEmpty(image.fileId)) {
				file.fileId = image.fileId;
			}

			// Each holder gets this view as its AttachFileListener and the item's index i, so a
			// download request from any row comes back to onDownloadRequested.
			FileAttachViewHolder holder = new FileAttachViewHolder(
					getContext(), attachLayout, this, false);

			holder.bind(file, i);

			attachLayout.addView(holder.itemView);
		}
	}

	/**
	 * chi tiet van de
	 *
	 * @param data
	 */
	public void bindProblem(Feedback data) {
		// A null argument keeps the currently shown problem and all its fields unchanged.
		if (data == null) {
			return;
		}


		problem = data;

		typeView.setText(data.getUpdateStaffId());
		createDateView.setText(data.getFeedbackStaff().createDate);
		remindDateView.setText(data.getRemindDateValue());

		// trang thai mac dinh
		ViewAccessController.getInstance().applyAccessOverride(doneButton, 2);

		closeButton.setVisibility(View.VISIBLE);

		// The done button's access override is applied just above on every bind, before this
		// branch. Types 1 and 2 hide the button, and a feedbackType outside 0 to 2 sets no status
		// text, so statusView keeps the text from an earlier bind.
		if (data.getFeedbackStaff().feedbackType == 0) {
			// trang thai chua tao
			statusView.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE));
		} else if (data.getFeedbackStaff().feedbackType == 1) {
			// trang thai da thuc hien
			statusView.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
			// doi voi da thuchien thi ko co button
			doneButton.setVisibility(View.GONE);

		} else if (data.getFeedbackStaff().feedbackType == 2) {
			statusView.setText(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
			doneButton.setVisibility(View.GONE);
		}

		doneDateView.setText(data.getFeedbackStaff().comment);

		// Empty customer info is set to an empty string explicitly, so text from a previously
		// bound problem does not remain.
		if (!StringUtils.isEmpty(data.getCustomerInfo())) {
			customerInfoView.setText(data.getCustomerInfo());
		} else {
			customerInfoView.setText("");
		}

		contentView.setText(data.getContent());

		// Attachments are rebuilt last, after problem has been replaced, because renderAttachments
		// reads the field rather than a parameter.
		renderAttachments();


	}

	@Override
	public void onDownloadRequested(FileItem item) {
		// Downloads run through the file list's task with the hosting activity; this view keeps no
		// reference to the task.
		FileListView.FileDownloadTask task = new FileListView.FileDownloadTask(item, activity);
		task.execute();
	}

	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped when no listener is set; problem is still null here if no Feedback
		// has been bound yet.
		if (listener != null) {
			if (view == closeButton) {
				listener.onItemAction(closeActionId, view, problem);
			} else if (view == doneButton) {
				listener.onItemAction(doneActionId, view, problem);
			}
		}
	}

}
