/*
 * Renders one row of a note list. The constructor inflates the row layout, looks up its cells and
 * makes each text cell clickable. bind fills the cells from a Feedback, picks the row's colours
 * from the feedback's result and dates, and collects its attachments into a list that the attach
 * icon later opens. Clicks on text cells go back to the RowListener with the index and note given
 * to the constructor, not the values passed to bind.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.report.ProblemAttachment;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.ScaledSpan;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.file.FileListView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thong tin mot dong trong danh sach ghi chu
 */
public class NoteRowView extends TableRowView implements OnClickListener {
	/**
	 * Index reported to the listener on click; it is set once in the constructor and bind does not
	 * change it.
	 */
	int rowIndex;
	Feedback note;
	public TextView sttView,customerView, typeView, contentView, remindDateView,
			opDateView;
	public LinearLayout rowLayout;
	public CheckBox noteCheckBox;

	private ImageView attachIcon;
	private LinearLayout attachLayout;

	/**
	 * Filled by bind from the feedback's attachments and handed to FileListView when the attach
	 * icon is tapped; bind only adds to it.
	 */
	private List<FileItem> attachments = new ArrayList<FileItem>();

	public NoteRowView(Context context, RowListener listener, int index, Feedback data
	) {
		super(context, R.layout.layout_note_list_row);
		setListener(listener);
		this.rowIndex = index;
		this.note = data;
		sttView = findViewById(R.id.tvSTT);
		sttView.setOnClickListener(this);
		contentView = findViewById(R.id.tvContent);
		contentView.setOnClickListener(this);
		remindDateView = findViewById(R.id.tvRemindDate);
		remindDateView.setOnClickListener(this);
		opDateView = findViewById(R.id.tvOpDate);
		opDateView.setOnClickListener(this);
		// Looked up through ViewAccessController under an action code instead of findViewById; the
		// cast assumes the cbNote view is a CheckBox.
		noteCheckBox = (CheckBox) ViewAccessController.getInstance().
				setupView(this, R.id.cbNote, ActionCode.NVBH_CANTHUCHIEN_DATHUCHIENCHITIETVANDE);
		noteCheckBox.setBackgroundColor(Color.TRANSPARENT);
		rowLayout = (LinearLayout) findViewById(R.id.rlNote);
		customerView = findViewById(R.id.tvMKH);
		customerView.setOnClickListener(this);
		typeView = findViewById(R.id.tvType);
		typeView.setOnClickListener(this);

		attachIcon = (ImageView) findViewById(R.id.ivAttach);
		attachLayout = (LinearLayout) findViewById(R.id.llAttach);
	}

	/**
	 * Fills the row for display number position from data. customerView and attachments are
	 * appended to rather than replaced, so each call adds to what an earlier call left.
	 */
	public void bind(int position, Feedback data) {
		// STT
		sttView.setText(position + "");
		typeView.setText(data.getUpdateStaffId());
		contentView.setText(data.getContent());

		if(data.getCustomerId()!=null){
			// When the note was created by a user other than the logged-in staff, the customer
			// cell turns red and gets an asterisk marker. The span copies the cell's current text
			// plus "*" and scales only its last character, the asterisk, to 0.3.
			if(data.getCreateUserId()!=Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()).longValue()){
				customerView.setTextColor(ColorUtils.getColor(R.color.RED));
				SpannableString ss = new SpannableString(customerView.getText() + "*");
				ss.setSpan(new ScaledSpan(0.3),
						ss.length() - 1, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				customerView.append(ss);
			}
			customerView.append(data.getCustomerCodeName());
		}else{
			customerView.append("");
		}
		if(data.getRemindDateValue()!=null)
			remindDateView.setText(data.getRemindDateValue());
		else
			remindDateView.setText("");

		// Results 1 and 2 both count as done. The feedback staff comment then holds the completion
		// date shown in the op-date cell, the box is checked, access override 3 is applied to it
		// and the content is struck through.
		if(data.getFeedbackStaff().result ==1 || data.getFeedbackStaff().result ==2) {
			opDateView.setText(data.getFeedbackStaff().comment);
			noteCheckBox.setChecked(true);
			ViewAccessController.getInstance().applyAccessOverride(noteCheckBox, 3);
			contentView.setPaintFlags(contentView.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			opDateView.setText("");
			noteCheckBox.setChecked(false);
		}
		// Row colour follows the state: done on a date other than today gives a gray background,
		// and done today gives a blue background. Result 0 with the remind date comparing as -1 to
		// today (dd/MM/yyyy) gives red text. For example, result 2 with today's date as the
		// comment gives the blue background. Other states leave the colours unchanged.
		if((data.getFeedbackStaff().result ==1 || data.getFeedbackStaff().result ==2) && DateUtils.compareToToday(data.getFeedbackStaff().comment, "dd/MM/yyyy")!=0){
			setRowBackgroundColor(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
		}else if((data.getFeedbackStaff().result ==1 || data.getFeedbackStaff().result ==2) && DateUtils.compareToToday(data.getFeedbackStaff().comment, "dd/MM/yyyy")==0){
			setRowBackgroundColor(ColorUtils.getColor(R.color.COLOR_BLUE_DONE_TODAY));
		}else if(data.getFeedbackStaff().result ==0 && DateUtils.compareToToday(data.getRemindDateValue(), "dd/MM/yyyy")==-1){
			setRowTextColor(ColorUtils.getColor(R.color.RED));
		}

		// List FileItem
		if (data.getFeedbackItems()!=null && !data.getFeedbackItems().isEmpty()) {
			attachIcon.setVisibility(View.VISIBLE);
			attachIcon.setOnClickListener(this);
			for (ProblemAttachment at : data.getFeedbackItems()) {
				// A path that exists on the device is opened locally. Otherwise the same path is
				// appended to the download root to build a remote URL, and the file name and
				// extension are taken from the path.
				File file = new File(at.filePath);
				FileItem item;
				if (file.exists()) {
					item = new FileItem(file, 1);
				} else {
					String DOWNLOAD_ROOT = "https://download.example:8080/files";
					String url = DOWNLOAD_ROOT + at.filePath;

					item = new FileItem(url, file.getName(), FileOpener.getExtension(file), 1);
				}
				// A non-empty display name from the attachment replaces the item's default name.
				if (!StringUtils.isNullOrEmpty(at.displayName))
					item.displayName = at.displayName;
				attachments.add(item);
			}
		} else{
			// Without attachments the icon is removed from the layout and gets no click listener.
			attachIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Paints every cell plus the row and attachment containers, so the whole row shows one colour.
	 */
	public void setRowBackgroundColor(int color){
		sttView.setBackgroundColor(color);
		contentView.setBackgroundColor(color);
		remindDateView.setBackgroundColor(color);
		opDateView.setBackgroundColor(color);
		remindDateView.setBackgroundColor(color);
		customerView.setBackgroundColor(color);
		typeView.setBackgroundColor(color);
		rowLayout.setBackgroundColor(color);
		attachLayout.setBackgroundColor(color);
	}

	/**
	 * Only the text cells are recoloured; the check box and attach icon keep their colours.
	 */
	public void setRowTextColor(int color){
		sttView.setTextColor(color);
		contentView.setTextColor(color);
		remindDateView.setTextColor(color);
		opDateView.setTextColor(color);
		remindDateView.setTextColor(color);
		customerView.setTextColor(color);
		typeView.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		// Taps on text cells are forwarded to the listener. The attach icon instead opens the
		// collected attachments, using the application context cast to GlobalBaseActivity.
		if (v == sttView || v == contentView || v== customerView || v == typeView || v == remindDateView || v == opDateView) {
			listener.onRowAction(rowIndex, v, note);
		}else if (v == attachIcon){
			FileListView.show((GlobalBaseActivity) GlobalInfo.getInstance().getAppContext(), attachments);
		}
	}

}
