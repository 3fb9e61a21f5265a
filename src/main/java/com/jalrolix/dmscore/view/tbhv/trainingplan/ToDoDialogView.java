/*
 * Provides a form for creating, editing and viewing a TrainingIssue, inflated from a layout that
 * the caller shows through the public dialogView field. One of setupNew, showEdit, showReadOnly,
 * showApprove or showIfPresent runs before display. Each one sets which buttons, edit fields and
 * text labels are visible, and loads the shared problem, planItemId and completeDate state. Button
 * clicks, and the checks in submit, report back to the BaseFragment listener through onItemAction
 * with an action code supplied at construction. The due-date field opens the activity's date
 * picker, whose result returns through onDateSet into applyPickedDate, which updates both the
 * shown text and completeDate.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.training.entity.TrainingIssue;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.Date;
import java.util.regex.Pattern;

public class ToDoDialogView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Action codes supplied by the caller; each is passed back as the first argument of
     * listener.onItemAction so the fragment can tell which button produced the event.
     */
    private int actionAgain;
    private int actionDelete;
    private int actionApprove;
    private int actionSave;
    private int actionDone;
    private int actionUpdate;
    private int actionClose;
    /**
     * Inflated content that is not added to this LinearLayout; the caller has to host it itself.
     */
    public View dialogView;
    private TextView tvProblem, tvNeedToDo, tvComplete, tvTimeToFinish, tvStatus;
    private Button btDelete, btClose, btSave, btAgain, btApprove, btDone;
    private EditText edProblem, edNeedToDo, edComplete;
    private VNMEditTextClearable edTimeToFinish;
    private final GlobalBaseActivity activity;
    private BaseFragment listener;
    /**
     * The issue being edited or shown; null in create mode, which is how submit chooses between
     * saving a new TrainingIssue and updating this one.
     */
    private TrainingIssue problem;
    private int planItemId;
    private String ownerId;
    /**
     * Due date that submit compares and stores; applyPickedDate writes it with a 00:00:01 time,
     * the setup methods write a yyyy-MM-dd date only, and an empty string means no date is known.
     */
    private String completeDate;
    public static final int DATE_PICK_MODE_ON = 1;
    /**
     * Set to DATE_PICK_MODE_ON just before the picker opens; applyPickedDate drops any picked date
     * unless it holds that value.
     */
    private int datePickMode;

    private ToDoDialogView(Context context) {
        super(context);
        // The context must be a GlobalBaseActivity or this cast throws ClassCastException; the
        // activity supplies the inflater, message dialogs and the date picker.
        activity = (GlobalBaseActivity) context;
    }

    public ToDoDialogView(Context context, BaseFragment listener,
                          int actionAgain, int actionDelete, int actionApprove, int actionSave,
                          int actionDone, int actionUpdate, int actionClose) {
        this(context);
        this.listener = listener;
        this.actionAgain = actionAgain;
        this.actionDelete = actionDelete;
        this.actionApprove = actionApprove;
        this.actionSave = actionSave;
        this.actionDone = actionDone;
        this.actionUpdate = actionUpdate;
        this.actionClose = actionClose;
        // Passing this as root with attachToRoot false gives the inflated view layout params from
        // a LinearLayout without adding it as a child.
        dialogView = activity.getLayoutInflater()
                .inflate(R.layout.layout_dialog_add_to_do, this, false);
        // bindViews must follow the inflate, since it looks up every child inside dialogView.
        bindViews();
    }

    /**
     * Bind layout to variable
     *
     */
    private void bindViews() {
        tvComplete = (TextView) dialogView.findViewById(R.id.tvComplete);
        tvProblem = (TextView) dialogView.findViewById(R.id.tvProblem);
        tvNeedToDo = (TextView) dialogView.findViewById(R.id.tvNeedToDo);
        tvTimeToFinish = (TextView) dialogView.findViewById(R.id.tvTimeToFinish);
        tvStatus = (TextView) dialogView.findViewById(R.id.tvStatus);
        btDelete = (Button) dialogView.findViewById(R.id.btDelete);
        btDelete.setOnClickListener(this);
        btClose = (Button) dialogView.findViewById(R.id.btClose);
        btClose.setOnClickListener(this);
        btSave = (Button) dialogView.findViewById(R.id.btSave);
        btSave.setOnClickListener(this);
        btAgain = (Button) dialogView.findViewById(R.id.btAgain);
        btAgain.setOnClickListener(this);
        btApprove = (Button) dialogView.findViewById(R.id.btApprove);
        btApprove.setOnClickListener(this);
        btDone = (Button) dialogView.findViewById(R.id.btDone);
        btDone.setOnClickListener(this);
        edProblem = (EditText) dialogView.findViewById(R.id.edProblem);
        edNeedToDo = (EditText) dialogView.findViewById(R.id.edNeedToDo);
        edComplete = (EditText) dialogView.findViewById(R.id.edComplete);
        edTimeToFinish = (VNMEditTextClearable) dialogView
                .findViewById(R.id.edTimeToFinish);
        // Touches on the due-date field go to onTouch, which opens the date picker rather than
        // leaving the field for typing.
        edTimeToFinish.setOnTouchListener(this);
        edTimeToFinish.setTouchEnabled(false);
    }

    /**
     * Handle all click event
     *
     */
    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with the buttons found in bindViews.
        if (v == btDelete) {
            // problem is null in create mode, so this action can carry a null item.
            listener.onItemAction(actionDelete, btDelete, problem);
        } else if (v == btClose) {
            // Close sends no item; the fragment decides what closing means.
            listener.onItemAction(actionClose, btClose, null);
        } else if (v == btSave) {
            // Save notifies only after submit has checked the input, and submit picks the save or
            // update action code.
            submit();
        } else if (v == btAgain) {
            // Again, Approve and Done set the status of the held issue, to 4, 3 and 2, before
            // passing it on; only showReadOnly, showApprove and showIfPresent make these buttons
            // visible, and all three set problem first.
            problem.setStatus(4);
            listener.onItemAction(actionAgain, btAgain, problem);
        } else if (v == btApprove) {
            problem.setStatus(3);
            listener.onItemAction(actionApprove, btApprove, problem);
        } else if (v == btDone) {
            problem.setStatus(2);
            listener.onItemAction(actionDone, btDone, problem);
        }
    }

    /**
     * Handle the date picked in the DatePickerDialog
     *
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The argument order changes here: applyPickedDate takes day, month, year.
        this.applyPickedDate(dayOfMonth, monthOfYear, year);
    }

    /**
     * Handle when user click on field will active DataPickerDiaLog
     *
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The identity check keeps any other view that shares this listener from opening the
        // picker.
        if (v == edTimeToFinish) {
            // The picker opens only when the field's own onTouchEvent does not consume the event;
            // its current text is passed to the picker.
            if (!edTimeToFinish.onTouchEvent(event)) {
                datePickMode = DATE_PICK_MODE_ON;
                activity
                        .showDatePicker(edTimeToFinish.getText().toString(), true, this);
            }
        }
        // Returning true marks every touch as handled, so normal dispatch to onTouchEvent is
        // skipped and the explicit call above is the only place the field sees the event.
        return true;
    }

    /**
     * Check valid and send data to controller
     *
     */
    private void submit() {
        // Checks run in order and stop at the first failure: due date present, due date not
        // rejected by the comparison, then the problem, need-to-do and person fields.
        if (StringUtils.isNullOrEmpty(edTimeToFinish.getText().toString()
                .trim())) {
            activity.showMessageDialog(StringUtils
                    .getString(R.string.TEXT_LABLE_TBHV_REQUIRE_COMPLETE_DATE));
        } else if (!StringUtils.isNullOrEmpty(completeDate)) {
            String currentDate = DateUtils.getCurrentDateTime();
            // A result of -1 is rejected; any result above -1, including 0, goes on to the field
            // checks.
            int endDateCompare = DateUtils.compareDateTime(completeDate, currentDate);
            if (endDateCompare == -1) {
                // The field is cleared before the picker reopens, so the picker starts from empty
                // text and the user must choose a new date.
                edTimeToFinish.setText("");
                datePickMode = DATE_PICK_MODE_ON;
                activity.showDatePicker(edTimeToFinish.getText().toString(), true, this);
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DATE_COMPLETE_MUST_LESS_THAN_NOW));
                return;
            } else if (endDateCompare > -1) {
                // Each failed required field shows its own message, takes focus and returns,
                // leaving the typed input in place.
                if (StringUtils.isNullOrEmpty(edProblem.getText().toString())) {
                    activity.showMessageDialog(StringUtils.getString(R.string.TEXT_INPUT_PROBLEM));
                    edProblem.requestFocus();
                    return;
                } else if (StringUtils.isNullOrEmpty(edNeedToDo.getText().toString())) {
                    activity.showMessageDialog(StringUtils.getString(R.string.TEXT_INPUT_NEED_TO_DO));
                    edNeedToDo.requestFocus();
                    return;
                } else if (StringUtils.isNullOrEmpty(edComplete.getText().toString())) {
                    activity.showMessageDialog(StringUtils.getString(R.string.TEXT_INPUT_PERSON_TO_DO));
                    edComplete.requestFocus();
                    return;
                } else {
                    // Create mode builds a fresh issue; setupNew sets problem to null, so an
                    // earlier issue is not reused.
                    if (problem == null) {
                        TrainingIssue newProblem = new TrainingIssue();
                        // ownerId is stored as remarks. It holds the remarks passed to setupNew.
                        newProblem.setRemarks(ownerId);
                        newProblem.setDueDate(completeDate);
                        newProblem.setExecuteRole(edComplete.getText().toString().trim());
                        // planItemId is stored as executeStaffId, and showEdit reads it back from
                        // there.
                        newProblem.setExecuteStaffId(planItemId);
                        newProblem.setIssue(edProblem.getText().toString().trim());
                        newProblem.setJobContent(edNeedToDo.getText().toString().trim());
                        // The creator code is read from the logged-in user's profile in
                        // GlobalInfo.
                        newProblem.setCreateUser(GlobalInfo.getInstance().getProfile().getUserData().getUserCode());
                        listener.onItemAction(actionSave, btSave, newProblem);
                    } else {
                        // Update mode changes the held issue in place and sends that same object,
                        // so the caller's reference already carries the edits; remarks and creator
                        // stay as they were.
                        problem.setExecuteRole(edComplete.getText().toString().trim());
                        problem.setExecuteStaffId(planItemId);
                        problem.setIssue(edProblem.getText().toString().trim());
                        problem.setJobContent(edNeedToDo.getText().toString().trim());
                        problem.setDueDate(completeDate);
                        listener.onItemAction(actionUpdate, btSave, problem);
                    }
                }
            }
        }
    }

    /**
     * Setup value when TBHV create new problem
     *
     */
    public void setupNew(int planItemId, String remarks) {
        // Clearing problem switches submit into create mode.
        problem = null;
        btAgain.setVisibility(View.GONE);
        btDone.setVisibility(View.GONE);
        btApprove.setVisibility(View.GONE);
        btSave.setVisibility(View.VISIBLE);
        btDelete.setVisibility(View.GONE);
        edComplete.setVisibility(View.VISIBLE);
        edNeedToDo.setVisibility(View.VISIBLE);
        edProblem.setVisibility(View.VISIBLE);
        edTimeToFinish.setVisibility(View.VISIBLE);
        tvComplete.setVisibility(View.GONE);
        tvNeedToDo.setVisibility(View.GONE);
        tvProblem.setVisibility(View.GONE);
        tvTimeToFinish.setVisibility(View.GONE);
        edComplete.setText("");
        edNeedToDo.setText("");
        edProblem.setText("");
        edProblem.setFocusable(true);
        // Kept for submit: planItemId becomes executeStaffId and remarks become the new issue's
        // remarks.
        this.planItemId = planItemId;
        this.ownerId = remarks;
        // Prefills today's date in the display format; the check below validates that text and
        // derives completeDate from it.
        edTimeToFinish.setText(DateUtils
                .formatDate(DateUtils.getDateOnly(new Date()),
                        DateUtils.getDisplayDateFormat().toPattern()));
        // The accepted format comes from a string resource, so the prefilled text must match that
        // resource's pattern.
        Pattern datePattern = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isNullOrEmpty(edTimeToFinish.getText()
                .toString())) {
            String valueDate = edTimeToFinish.getText().toString()
                    .trim();
            // On a mismatch or parse failure a message is shown and the method returns, leaving
            // completeDate as the previous mode set it.
            if (!datePattern.matcher(valueDate).matches()) {
                activity.showMessageDialog(StringUtils
                        .getString((R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR)));
                return;
            }
            try {
                // parseDate gets an empty format argument; the result is rewritten as yyyy-MM-dd
                // with no time part, unlike the value applyPickedDate stores.
                Date datemy = StringUtils.parseDate(valueDate, "");
                completeDate = StringUtils.formatDate(datemy, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                activity.showMessageDialog(StringUtils
                        .getString((R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR)));
                return;
            }
        } else {
            completeDate = "";
        }
    }

    /**
     * Setup value when TBHV click on problem
     *
     */
    public void showReadOnly(TrainingIssue acProblem) {
        // Read-only mode keeps the issue so that Again and Approve can change its status.
        problem = acProblem;
        btSave.setVisibility(View.GONE);
        btDone.setVisibility(View.GONE);
        btDelete.setVisibility(View.GONE);
        btAgain.setVisibility(View.VISIBLE);
        btApprove.setVisibility(View.VISIBLE);
        edComplete.setVisibility(View.GONE);
        edNeedToDo.setVisibility(View.GONE);
        edProblem.setVisibility(View.GONE);
        edTimeToFinish.setVisibility(View.GONE);
        tvComplete.setVisibility(View.VISIBLE);
        tvNeedToDo.setVisibility(View.VISIBLE);
        tvProblem.setVisibility(View.VISIBLE);
        tvTimeToFinish.setVisibility(View.VISIBLE);
        tvComplete.setText(problem.getExecuteRole());
        tvProblem.setText(problem.getIssue());
        tvNeedToDo.setText(problem.getJobContent());
        tvTimeToFinish.setText(problem.getDueDate());
        // Statuses 1 to 3 select a label; any other value leaves tvStatus with the text it already
        // had.
        if (acProblem.getStatus() == 1) {
            tvStatus.setText(StringUtils
                    .getString(R.string.TEXT_PROBLEM_NEW));
        } else if (acProblem.getStatus() == 2) {
            tvStatus.setText(StringUtils
                    .getString(R.string.TEXT_PROBLEM_HAS_DONE));
        } else if (acProblem.getStatus() == 3) {
            tvStatus.setText(StringUtils
                    .getString(R.string.TEXT_PROBLEM_HAS_APPROVED));

        }
    }

    /**
     * Setup value edit problem
     *
     */
    public void showEdit(TrainingIssue training) {
        // Edit mode holds the given issue, so submit sends actionUpdate for it.
        problem = training;
        // Narrowed to int here; submit writes it back through setExecuteStaffId.
        planItemId = (int) training.getExecuteStaffId();
        // btDelete and tvStatus are not set here and keep whatever state the previous mode left.
        btAgain.setVisibility(View.GONE);
        btDone.setVisibility(View.GONE);
        btApprove.setVisibility(View.GONE);
        btSave.setVisibility(View.VISIBLE);
        edComplete.setVisibility(View.VISIBLE);
        edNeedToDo.setVisibility(View.VISIBLE);
        edProblem.setVisibility(View.VISIBLE);
        edTimeToFinish.setVisibility(View.VISIBLE);
        tvComplete.setVisibility(View.GONE);
        tvNeedToDo.setVisibility(View.GONE);
        tvProblem.setVisibility(View.GONE);
        tvTimeToFinish.setVisibility(View.GONE);
        edComplete.setText(training.getExecuteRole());
        edNeedToDo.setText(training.getJobContent());
        edProblem.setText(training.getIssue());
        edProblem.setFocusable(true);
        // The stored due date is shown as it is and must match the pattern resource before it is
        // loaded into completeDate.
        String timeToFinish = training.getDueDate();
        edTimeToFinish.setText(timeToFinish);
        Pattern datePattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isNullOrEmpty(edTimeToFinish.getText().toString())) {
            String valueDate = edTimeToFinish.getText().toString().trim();
            // On a mismatch, or on a parse failure in the catch below, a message is shown and
            // completeDate keeps its earlier value.
            if (!datePattern.matcher(valueDate).matches()) {
                activity
                        .showMessageDialog(StringUtils.getString((R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR)));
                return;
            }
            try {
                Date datemy = StringUtils.parseDate(valueDate, "");
                completeDate = StringUtils.formatDate(datemy, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                activity
                        .showMessageDialog(StringUtils.getString((R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR)));
            }
        } else {
            completeDate = "";
        }
    }

    /**
     * Setup value when TBHV finish problem
     *
     */
    public void showApprove(TrainingIssue training) {
        // Shows the issue as text, with Done as the only action button besides Close.
        problem = training;
        btDone.setVisibility(View.VISIBLE);
        btSave.setVisibility(View.GONE);
        btAgain.setVisibility(View.GONE);
        btApprove.setVisibility(View.GONE);
        btDelete.setVisibility(View.GONE);
        edComplete.setVisibility(View.GONE);
        edNeedToDo.setVisibility(View.GONE);
        edProblem.setVisibility(View.GONE);
        edTimeToFinish.setVisibility(View.GONE);
        tvComplete.setVisibility(View.VISIBLE);
        tvNeedToDo.setVisibility(View.VISIBLE);
        tvProblem.setVisibility(View.VISIBLE);
        tvTimeToFinish.setVisibility(View.VISIBLE);
        tvComplete.setText(problem.getExecuteRole());
        tvProblem.setText(problem.getIssue());
        tvNeedToDo.setText(problem.getJobContent());
        tvTimeToFinish.setText(problem.getDueDate());
        if (training.getStatus() == 1) {
            tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
        } else if (training.getStatus() == 2) {
            tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
        } else if (training.getStatus() == 3) {
            tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));
        } else if (problem.getStatus() == 4) {
            tvStatus.setText(StringUtils.getString(R.string.TEXT_DO_IT_AGAIN));
        }

    }

    /**
     * Setup value when TBHV have not done any thing
     *
     */
    public void showIfPresent(TrainingIssue training) {
        // A null issue changes nothing, so the view stays in its previous mode.
        if (training != null) {
            problem = training;
            btDone.setVisibility(View.VISIBLE);
            btSave.setVisibility(View.GONE);
            btAgain.setVisibility(View.GONE);
            btApprove.setVisibility(View.GONE);
            btDelete.setVisibility(View.GONE);
            // btDone is hidden again after being shown above, so in this mode Close is the only
            // button left visible; no mode here changes btClose.
            btDone.setVisibility(View.GONE);
            edComplete.setVisibility(View.GONE);
            edNeedToDo.setVisibility(View.GONE);
            edProblem.setVisibility(View.GONE);
            edTimeToFinish.setVisibility(View.GONE);
            tvComplete.setVisibility(View.VISIBLE);
            tvNeedToDo.setVisibility(View.VISIBLE);
            tvProblem.setVisibility(View.VISIBLE);
            tvTimeToFinish.setVisibility(View.VISIBLE);
            tvComplete.setText(problem.getExecuteRole());
            tvProblem.setText(problem.getIssue());
            tvNeedToDo.setText(problem.getJobContent());
            tvTimeToFinish.setText(problem.getDueDate());
            if (training.getStatus() == 1) {
                tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_NEW));
            } else if (training.getStatus() == 2) {
                tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE));
            } else if (training.getStatus() == 3) {
                tvStatus.setText(StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED));
            } else if (training.getStatus() == 4) {
                tvStatus.setText(StringUtils.getString(R.string.TEXT_DO_IT_AGAIN));
            }
        }
    }

    /**
     * Show the picked date as the date to finish
     *
     */
    public void applyPickedDate(int dayOfMonth, int monthOfYear, int year) {
        // DatePicker months are zero-based, so one is added, and day and month are padded to two
        // digits; for dayOfMonth 5, monthOfYear 2 and year Y the field shows 05/03/Y followed by a
        // space, and completeDate becomes Y-03-05 00:00:01.
        String strDay = String.valueOf(dayOfMonth);
        String strMonth = String.valueOf((monthOfYear + 1));
        if (dayOfMonth < 10) {
            strDay = "0" + strDay;
        }
        if ((monthOfYear + 1) < 10) {
            strMonth = "0" + strMonth;
        }
        // A picked date is ignored unless the picker was opened through onTouch or submit, which
        // set this mode.
        if (datePickMode == DATE_PICK_MODE_ON) {
            // checkDateRange gets the padded strings, the year and the offset argument in this
            // call; a false result leaves the field and completeDate unchanged and only shows a
            // notice.
            boolean validDate = DateUtils.checkDateRange(strDay, strMonth, year, -2);
            if (validDate) {
                edTimeToFinish.setTextColor(ColorUtils.getColor(R.color.BLACK));
                edTimeToFinish.setText(new StringBuilder().append(strDay).append("/")
                        .append(strMonth).append("/").append(year).append(" "));
                completeDate = year + "-" + strMonth + "-" + strDay + " 00:00:01";
            } else {
                DialogUtils.showNotifyDialog(listener, activity,
                        StringUtils.getString(R.string.TEXT_DATE_COMPLETE_MUST_LESS_THAN_NOW),
                        StringUtils.getString(R.string.TEXT_CLOSE), 0, null, false);
            }
        }
    }
}
