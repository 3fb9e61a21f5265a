/*
 * Shows one ProblemInfo entry as a table row: a position number, the staff code and name, the
 * problem type and content, the create and remind dates, a checkbox and a delete icon. The
 * constructor looks up the child views once. bind fills them from a problem and styles the row by
 * its status. onClick reports checkbox, delete and whole-row taps to the row listener, together
 * with the problem last bound. The checkbox listener is attached only in bind, and a delete tap
 * before any bind sends a null problem, so bind should run first.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemInfo;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class FollowProblemRowView extends TableRowView implements View.OnClickListener {

    private TextView tvFollowSTT ;//stt
    private TextView tvStaffCode;//ma NVBH
    private TextView tvProblemType;
    private TextView tvProblemContent;
    private TextView tvRemindDate;
    private TextView tvCreateDate;
    private CheckBox cbNote;
    private RelativeLayout rlIcon;

    private ImageView ivDelete;

    private View rowView;
    /**
     * Holds the entry from the latest bind; every onRowAction call from onClick passes it as the
     * model.
     */
    ProblemInfo problem;
    
    public FollowProblemRowView(Context context) {
    	
        // The super constructor gets the row layout, and every lookup below searches this row, so
        // rowView is simply this.
        super(context, R.layout.layout_tbhv_follow_problem_row);
        
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = this;
        
        tvFollowSTT = (TextView) rowView.findViewById(R.id.tvSTT);
        tvStaffCode = (TextView) rowView.findViewById(R.id.tvStaffCode);
        tvProblemType =  (TextView) rowView.findViewById(R.id.tvType);
        tvProblemContent =  (TextView) rowView.findViewById(R.id.tvContent);
        tvRemindDate = (TextView) rowView.findViewById(R.id.tvRemindDate);
        tvCreateDate = (TextView) rowView.findViewById(R.id.tvCreateDate);
        cbNote = (CheckBox) rowView.findViewById(R.id.cbNote);
        rlIcon = (RelativeLayout) rowView.findViewById(R.id.rlIcon);

        // The delete icon is obtained through ViewAccessController under
        // ActionCode.TBHV_THEODOIKHACPHUC_XOAVANDE instead of a plain lookup, and its click is
        // bound the same way; bind later sets its visibility for each status.
        ivDelete = (ImageView) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.ivDelete, ActionCode.TBHV_THEODOIKHACPHUC_XOAVANDE);
		ViewAccessController.getInstance().bindClickListener(ivDelete, this);
    }
    
    /**
     * Paints every text cell and the icon container with one color; the checkbox itself is not
     * painted.
     */
    private void setRowBackground (int color) {
    	tvFollowSTT.setBackgroundColor(color);
        tvStaffCode.setBackgroundColor(color);
        tvProblemType.setBackgroundColor(color);
        tvProblemContent.setBackgroundColor(color);
        tvRemindDate.setBackgroundColor(color);
        tvCreateDate.setBackgroundColor(color);
        rlIcon.setBackgroundColor(color);
    }
    /**
     * Rebuilds the staff code and name text in the given color instead of only calling
     * setTextColor, because bind gave those two parts their own colors through the builder.
     */
    private void setRowTextColor (int color, ProblemInfo problem) {
    	tvFollowSTT.setTextColor(color);
        SpannableTextBuilder notiUnread = new SpannableTextBuilder();
		notiUnread.append(problem.staffCode, color, Typeface.NORMAL);
		notiUnread.append("\n"+problem.staffName,color, Typeface.NORMAL);
		tvStaffCode.setText(notiUnread.build());
		tvStaffCode.setTextColor(color);
        tvProblemType.setTextColor(color);
        tvProblemContent.setTextColor(color);
        tvRemindDate.setTextColor(color);
        tvCreateDate.setTextColor(color);
        
    }
    public void bind(ProblemInfo problem, int position) {
    	this.problem = problem;
        // The position is shown exactly as passed, so the caller decides where numbering starts.
        tvFollowSTT.setText(position+"");
        
        SpannableTextBuilder notiUnread = new SpannableTextBuilder();
		// Code and name share one cell on two lines: the code in the user-name color, the name in
		// black.
		notiUnread.append(problem.staffCode, ColorUtils.getColor(R.color.COLOR_USER_NAME), Typeface.NORMAL);
		notiUnread.append("\n"+problem.staffName, ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		tvStaffCode.setText(notiUnread.build());
        
        tvProblemType.setText(problem.type);
        // trim is called on content, so content must not be null.
        tvProblemContent.setText(problem.content.trim());
        // All three dates are converted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy". The done date
        // is only used for status 2, and the remind date feeds the comparisons below.
        String remind =  DateUtils.convertDate(problem.remindDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
        String done =  DateUtils.convertDate(problem.doneDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
        String created =  DateUtils.convertDate(problem.createDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
        	tvCreateDate.setText(created);
        tvRemindDate.setText(remind);

        switch (problem.status) {
		case 1:
			cbNote.setVisibility(View.GONE);
			ivDelete.setVisibility(View.VISIBLE);
			// Status 1 shows the delete icon with no checkbox, and a negative result from
			// compareWithToday on the remind date turns all the text red.
			int compare= DateUtils.compareWithToday(remind);
			if(compare < 0){
				setRowTextColor(Color.RED,problem);
			}
			
			break;
		case 2:
			// Status 2 shows an enabled, unchecked checkbox and hides the delete icon.
			cbNote.setVisibility(View.VISIBLE);
			ivDelete.setVisibility(View.GONE);
			cbNote.setChecked(false);
			cbNote.setEnabled(true);
			//trong ngay // done
			int doneCompare= DateUtils.compareWithToday(done);
			int remindCompare= DateUtils.compareWithToday(remind);
			// The blue background needs both the done date and the remind date to compare as 0
			// against today; if only one matches, the row keeps its background.
			if(doneCompare ==0 && remindCompare == 0){
				setRowBackground(ColorUtils.getColor(R.color.COLOR_BLUE_DONE_TODAY));
			}
			
			break;
		case 3:
			// Status 3 shows the checkbox ticked and disabled and grays the whole row.
			cbNote.setVisibility(View.VISIBLE);
			ivDelete.setVisibility(View.GONE);
			cbNote.setChecked(true);
			cbNote.setEnabled(false);
			setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
			break;

		// Any other status leaves the checkbox, icon, colors and background as they already are.
		default:
			break;
		}
        
        // Attached on every bind. A checkbox tap only reaches onClick once a problem is bound.
        cbNote.setOnClickListener(this);
    }

    /**
     * set trang thai check box
     *
     * @param checked
     */
    public void setNoteChecked(boolean checked) {
        // A checked box is always disabled and an unchecked one enabled, so a confirmed note
        // cannot be unticked here.
        cbNote.setChecked(checked);
        cbNote.setEnabled(!checked);
    }

    @Override
    public void onClick(View v) {
        if (v == cbNote) {
            // The tap's tick is undone and the box disabled before reporting action 212, so the
            // row shows no tick until bind or setNoteChecked sets the final state.
            cbNote.setChecked(false);
            cbNote.setEnabled(false);
            listener.onRowAction(212, null, problem);
        }else if(v ==ivDelete ){
        	listener.onRowAction(260, null, problem);
        }else if(v == this ){
        	if(context != null){
        		DialogUtils.hideKeyboard((GlobalBaseActivity) context);
        		listener.onRowAction(154, null, problem);
        	}
        	
        }
    }


}
