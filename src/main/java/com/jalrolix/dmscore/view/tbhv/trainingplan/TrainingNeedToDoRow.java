/*
 * Shows one training issue as a table row with number, problem, job content, executor, due date,
 * status and a done checkbox. bindRow picks the status text, checkbox state and colours from the
 * user's role type and the issue's status. onClick reports checkbox, note and row clicks to a
 * RowListener with one of two action codes given at construction. The public constructor inflates
 * the layout and binds the views, which every other method needs.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.training.entity.TrainingIssue;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class TrainingNeedToDoRow extends TableRow implements View.OnClickListener {

	private final Context context;
	private RowListener listener;
	private TextView emptyText;
	private TextView sttText;
	private TextView problemText;
	private TextView needToDoText;
	private TextView personText;
	private TextView statusText;
	private TextView finishDateText;
	private CheckBox doneCheckBox;
	private RelativeLayout noteLayout;
	/**
	 * Issue shown by this row; it stays null until bindRow and is passed to the listener on each
	 * click.
	 */
	private TrainingIssue rowData;
	private int normalActionCode;
	private int trainerActionCode;

	/**
	 * Instantiates a new training need-to-do row.
	 * 
	 * @param context
	 *            the context
	 */
	private TrainingNeedToDoRow(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Bind views.
	 * 
	 * @param view
	 *            the view
	 */
	private void bindViews(View view) {
		sttText = (TextView) view.findViewById(R.id.tvSTT);
		problemText = (TextView) view.findViewById(R.id.tvProblem);
		needToDoText = (TextView) view.findViewById(R.id.tvNeedToDo);
		personText = (TextView) view.findViewById(R.id.tvPerson);
		statusText = (TextView) view.findViewById(R.id.tvStatus);
		finishDateText = (TextView) view.findViewById(R.id.tvFinishDate);
		emptyText = (TextView) view.findViewById(R.id.tvNull); // text message row No data
		doneCheckBox = (CheckBox) view.findViewById(R.id.cbOK);
		doneCheckBox.setOnClickListener(this);
		noteLayout = (RelativeLayout)view.findViewById(R.id.rlNote);
		// The row itself also listens, so row clicks reach onClick with v == this.
		setOnClickListener(this);
	}
	
	/**
	 * set background form
	 * @param colorId
	 */
	private void setRowBackground(int colorId){		
		sttText.setBackgroundColor(colorId);
		finishDateText.setBackgroundColor(colorId);
		needToDoText.setBackgroundColor(colorId);
		personText.setBackgroundColor(colorId);
		problemText.setBackgroundColor(colorId);
		statusText.setBackgroundColor(colorId);
		noteLayout.setBackgroundColor(colorId);
		
	}
	
	/**
	 * set Text color color form
	 * @param colorId
	 */
	private void setRowTextColor(int colorId){
		sttText.setTextColor(colorId);
		finishDateText.setTextColor(colorId);
		needToDoText.setTextColor(colorId);
		personText.setTextColor(colorId);
		problemText.setTextColor(colorId);
		statusText.setTextColor(colorId);
	}

	/**
	 * Show empty row
	 * 
	 * @return void
	 */
	public void showEmptyRow() {
		emptyText.setVisibility(View.VISIBLE);
		finishDateText.setVisibility(View.GONE);
		needToDoText.setVisibility(View.GONE);
		personText.setVisibility(View.GONE);
		problemText.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		sttText.setVisibility(View.GONE);
		noteLayout.setVisibility(View.GONE);
	}

	

	/**
	 * Bind data to row
	 * 
	 * @param position
	 * @param item
	 * @return void
	 */
	public void bindRow(int position, TrainingIssue item) {
		rowData = item;
		emptyText.setVisibility(View.GONE);

		sttText.setText(String.valueOf(position));
		finishDateText.setText(item.getDueDateView());
		problemText.setText(item.getIssue());
		needToDoText.setText(item.getJobContent());
		personText.setText(item.getExecuteRole());
		if (GlobalInfo.getInstance().getProfile().getUserData()
				.getRoleType() == 3
				|| GlobalInfo.getInstance().getProfile().getUserData()
				.getRoleType() == 7
				|| GlobalInfo.getInstance().getProfile().getUserData()
				.getRoleType() == 0
				|| GlobalInfo.getInstance().getProfile().getUserData()
				.getRoleType() == 9 ){
			// Statuses 1 and 4 turn the text red when compareDate of today and the due date
			// returns 1 or 0.
			if(item.getStatus()==1){
				int numDate = DateUtils.compareDate(DateUtils.getCurrentDate(), item.getDueDate());
					statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
				if(numDate==1 || numDate==0){
					setRowTextColor(ColorUtils.getColor(R.color.RED));
				}
				doneCheckBox.setVisibility(View.GONE);
			}else if(item.getStatus()==2){
				statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
				doneCheckBox.setVisibility(View.VISIBLE);
				doneCheckBox.setChecked(false);
				doneCheckBox.setEnabled(true);
			}else if(item.getStatus()==3){
				statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));
				doneCheckBox.setVisibility(View.VISIBLE);
				doneCheckBox.setChecked(true);
				doneCheckBox.setEnabled(false);
				setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
			}else if(item.getStatus()==4){
				int numDate = DateUtils.compareDate(DateUtils.getCurrentDate(), item.getDueDate());
				statusText.setText(StringUtils.getString(R.string.TEXT_DO_IT_AGAIN));
				if(numDate==1 || numDate==0){
					setRowTextColor(ColorUtils.getColor(R.color.RED));
				}

				doneCheckBox.setVisibility(View.GONE);
			}
		}else if(GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2){
			// For role type 2 the checkbox stays visible for statuses 1 and 4 with its checked and
			// enabled state untouched, while statuses 2 and 3 show it ticked and locked.
			if(item.getStatus()==1){
				int numDate = DateUtils.compareDate(DateUtils.getCurrentDate(), item.getDueDate());
				statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
				if(numDate==1  || numDate==0){
					setRowTextColor(ColorUtils.getColor(R.color.RED));
				}
				doneCheckBox.setVisibility(View.VISIBLE);
			}else if(item.getStatus()==2){
				statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
				doneCheckBox.setVisibility(View.VISIBLE);
				doneCheckBox.setChecked(true);
				doneCheckBox.setEnabled(false);
			}else if(item.getStatus()==3){
				statusText.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));
				doneCheckBox.setVisibility(View.VISIBLE);
				doneCheckBox.setChecked(true);
				doneCheckBox.setEnabled(false);
				setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
			}else if(item.getStatus()==4){
				int numDate = DateUtils.compareDate(DateUtils.getCurrentDate(), item.getDueDate());
				statusText.setText(StringUtils.getString(R.string.TEXT_DO_IT_AGAIN));
				if(numDate==1 || numDate==0){
					setRowTextColor(ColorUtils.getColor(R.color.RED));
				}else {
					setRowTextColor(ColorUtils.getColor(R.color.BLACK));

				}
				doneCheckBox.setVisibility(View.VISIBLE);
			}
		}
		// The note area reports clicks only while the checkbox is visible and enabled, so it never
		// reports clicks on locked or hidden rows.
		if(doneCheckBox.getVisibility()==View.VISIBLE &&doneCheckBox.isEnabled() )
		noteLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checkbox and note clicks send normalActionCode for the first role group and
		// trainerActionCode for role type 2, always with doneCheckBox as the view.
		if ((v == doneCheckBox)||(v==noteLayout)) {
			if((GlobalInfo.getInstance().getProfile().getUserData()
					.getRoleType() == 3
					|| GlobalInfo.getInstance().getProfile().getUserData()
					.getRoleType() == 7
					|| GlobalInfo.getInstance().getProfile().getUserData()
					.getRoleType() == 0
					|| GlobalInfo.getInstance().getProfile().getUserData()
					.getRoleType() == 9)){
			listener.onRowAction(normalActionCode, doneCheckBox, rowData);
			}else if(GlobalInfo.getInstance().getProfile().getUserData().getRoleType() ==2){
				listener.onRowAction(trainerActionCode, doneCheckBox,
						rowData);
			}
		} else if ((v == this) && (emptyText.getVisibility() != View.VISIBLE)) {
			listener.onRowAction(trainerActionCode, this, rowData);
		}
	}

	/**
	 * Instantiates a new training need-to-do row.
	 * 
	 * @param context
	 *            the context
	 * @param l
	 *            the listener
	 * @param normalActionCode
	 * @param trainerActionCode
	 */
	public TrainingNeedToDoRow(Context context, RowListener l,
			int normalActionCode, int trainerActionCode) {
		this(context);
		listener = l;
		this.normalActionCode = normalActionCode;
		this.trainerActionCode = trainerActionCode;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.layout_tbhv_training_need_to_do_row, this);
		bindViews(view);
	}
}
