/*
 * Renders one followed problem as a table row and sends its clicks back to a RowListener. The
 * constructor looks up the cells, and the staff cell and note checkbox are set up and wired
 * through ViewAccessController with their action codes. bind fills the cells from a ProblemItem,
 * builds the attachment list, and picks the status text, checkbox state and row styling from the
 * status and remind date. setDone and hideNote restyle the row after the listener acts. onClick
 * turns taps on the staff cell, checkbox, row or attachment icon into listener actions, keyboard
 * hiding or the file list.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProblemAttachment;
import com.jalrolix.dmscore.model.report.ProblemItem;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.file.FileListView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FollowProblemRow extends TableRowView implements
		android.view.View.OnClickListener {
	/**
	 * Set by bind and read by setRowTextColor, setDone and onClick, so none of those should run
	 * before bind.
	 */
	ProblemItem problem;
	private TextView sttText;
	private TextView staffCodeText;
	private TextView customerText;
	private TextView typeText;
	private TextView contentText;
	private TextView statusText;
	private TextView createDateText;
	private CheckBox noteBox;
	public LinearLayout noteLayout;
	private ImageView attachImage;
	private LinearLayout attachLayout;
	/**
	 * bind appends one entry here for each attachment, and the attachment icon's click opens this
	 * list.
	 */
	List<FileItem> attachments = new ArrayList<FileItem>();

	public FollowProblemRow(Context con, RowListener listener) {
		super(con, R.layout.layout_supervisor_follow_problem_row);
		setOnClickListener(this);
		setListener(listener);

		sttText = (TextView) findViewById(R.id.tvSTT); 
		// The staff cell comes from setupHiddenView under its action code, and its click listener
		// is attached through the controller instead of directly.
		staffCodeText = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvStaffCode,
				AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_CHITIET);
		ViewAccessController.getInstance().bindClickListener(staffCodeText, this);
		customerText = (TextView) findViewById(R.id.tvKH);
		typeText = (TextView) findViewById(R.id.tvType);
		contentText = (TextView) findViewById(R.id.tvContent);
		statusText = (TextView) findViewById(R.id.tvStatus);
		createDateText = (TextView) findViewById(R.id.tvCreateDate);
		noteBox = (CheckBox) ViewAccessController.getInstance().setupGoneView(this, R.id.cbNote, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_THUCHIEN);
		ViewAccessController.getInstance().bindClickListener(noteBox, this);
		noteLayout = (LinearLayout) findViewById(R.id.rlNote);
		attachImage = (ImageView) findViewById(R.id.ivAttach);
		attachLayout = (LinearLayout) findViewById(R.id.llAttach);
	}

	public void bind(ProblemItem p, int pos) {
		problem = p;
		// A null or empty attachment list hides the icon, so the list cannot be opened.
		if(p.attachments != null && !p.attachments.isEmpty()){
			attachImage.setVisibility(View.VISIBLE);
			attachImage.setOnClickListener(this);
			for(ProblemAttachment pa: problem.attachments){
				// pa.path serves both as a local file path and as the suffix of the server URL
				// below.
				File f = new File(pa.path);
				FileItem i;
				// local copy if present, otherwise download from the server
				if(f.exists()){
					i = new FileItem(f, 1);
				}else{
					// For example, path "/a/b.jpg" gives the base URL followed by "/a/b.jpg", with
					// name "b.jpg" and the extension taken by FileOpener.
					String url = "http://dms-host.example:8080/files" + pa.path;
					i = new FileItem(url, f.getName(), FileOpener.getExtension(f), 1);
				}
				// A non-empty remoteUrl from the attachment overrides the one the FileItem was
				// built with; an empty one leaves it as is.
				if(!StringUtils.isEmpty(pa.remoteUrl))
					i.remoteUrl = pa.remoteUrl;
				attachments.add(i);
			}
		}else{
			attachImage.setVisibility(View.GONE);
		}
		sttText.setText("" + pos);
		// The staff cell is written only when both code and name are present, as code and then
		// name on a second line in two colors; otherwise its text is not touched.
		if (!StringUtils.isEmpty(p.staffCode)
				&& !StringUtils.isEmpty(p.staffName)) {
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append(p.staffCode, ColorUtils.getColor(R.color.BLACK), 0);
			builder.append("\n" + p.staffName,
					ColorUtils.getColor(R.color.COLOR_USER_NAME), 0);
			staffCodeText.setText(builder.build());
			staffCodeText.setOnClickListener(this);
		}
		customerText.setText(p.customerName);
		typeText.setText(p.type);

		// Empty content leaves the cell's current text in place, and non-empty content is trimmed.
		if (!StringUtils.isEmpty(p.content)) {
			contentText.setText(p.content.trim());
		}
		createDateText.setText(p.createDate);

		// Status 0 shows undone with override level 1, status 1 unchecks the box with level 2, and
		// status 2 checks it with level 3; any other status leaves the text and box unchanged.
		if (p.status == 0) {
			ViewAccessController.getInstance().applyAccessOverride(noteBox, 1);
			statusText.setText(StringUtils.getString(R.string.TEXT_UNDONE));
		} else if (p.status == 1) {
			ViewAccessController.getInstance().applyAccessOverride(noteBox, 2);
			noteBox.setChecked(false);
			statusText.setText(StringUtils
					.getString(R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
		} else if (p.status == 2) {
			ViewAccessController.getInstance().applyAccessOverride(noteBox, 3);
			noteBox.setChecked(true);
			statusText.setText(StringUtils
					.getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
		}
		// A done row (status 2) gets the gray background and wins over everything else. Otherwise
		// the text turns red only when the remind date is before today and the status is not 1;
		// for example, status 0 with yesterday's remind date gives red text.
		if (p.status == 2) {
			setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
		}else if(DateUtils.compareWithToday(p.remindDate, "dd/MM/yyyy") == -1 && p.status != 1){
			// overdue and not handled yet
			setRowTextColor(ColorUtils.getColor(R.color.RED));
		}
	}

	/**
	 * Every cell, including the note and attachment containers, gets the same color so the whole
	 * row reads as one band.
	 */
	public void setRowBackground(int bgColor) {
		sttText.setBackgroundColor(bgColor);
		staffCodeText.setBackgroundColor(bgColor);
		customerText.setBackgroundColor(bgColor);
		typeText.setBackgroundColor(bgColor);
		contentText.setBackgroundColor(bgColor);
		statusText.setBackgroundColor(bgColor);
		createDateText.setBackgroundColor(bgColor);
		noteBox.setBackgroundColor(bgColor);
		noteLayout.setBackgroundColor(bgColor);
		attachLayout.setBackgroundColor(bgColor);
	}
	
	/**
	 * The staff cell is rebuilt from problem with both lines in the given color instead of
	 * receiving setTextColor, because its text was built with per-part colors.
	 */
	public void setRowTextColor(int color){
		sttText.setTextColor(color);
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(problem.staffCode, color, 0);
		builder.append("\n" + problem.staffName,
				color, 0);
		staffCodeText.setText(builder.build());
		customerText.setTextColor(color);
		typeText.setTextColor(color);
		contentText.setTextColor(color);
		statusText.setTextColor(color);
		createDateText.setTextColor(color);
		noteBox.setTextColor(color);
	}

	/**
	 * The box is checked and disabled only when boo is true, but the row is always grayed and
	 * blackened. After setRowTextColor, the staff cell's two-color form (black code, user-name
	 * color name) is restored, and the status becomes closed only when boo is true.
	 */
	public void setDone(boolean boo) {
		noteBox.setChecked(boo);
		noteBox.setEnabled(!boo);
		setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
		setRowTextColor(ColorUtils.getColor(R.color.BLACK));
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(problem.staffCode, ColorUtils.getColor(R.color.BLACK), 0);
		builder.append("\n" + problem.staffName,
				ColorUtils.getColor(R.color.COLOR_USER_NAME), 0);
		staffCodeText.setText(builder.build());
		if(boo){
			statusText.setText(StringUtils.getString(R.string.TEXT_CLOSED));
		}
	}
	/**
	 * GONE removes the checkbox from the layout, so its space is not reserved.
	 */
	public void hideNote(){
		noteBox.setVisibility(View.GONE);
		statusText.setText(StringUtils.getString(R.string.TEXT_UNDONE));
	}

	@Override
	public void onClick(View v) {
		if (v == staffCodeText) {
			// A tap on the staff cell reports action 154 with the bound problem.
			listener.onRowAction(154, null, problem);
		} else if (v == noteBox) {
			// The toggle from the click is undone at once; the box shows checked only through
			// setDone or bind with status 2, after the listener handles action 160.
			noteBox.setChecked(!true);
			listener.onRowAction(160, null, problem);
		}else if (v == this && context != null) {
			// A tap on the row itself only hides the keyboard, and only when a context is
			// available.
			DialogUtils.hideKeyboard(context, v);
		} else
		if(v == attachImage){
			// The application context held by GlobalInfo is cast to GlobalBaseActivity to host the
			// file list.
			FileListView.show((GlobalBaseActivity) GlobalInfo.getInstance().getAppContext(), attachments);
		}
	}

}
