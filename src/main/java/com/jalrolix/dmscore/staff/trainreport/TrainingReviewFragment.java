/*
 * Lets the user score one customer's training visit against criteria grouped into rate groups,
 * then submit the scores. Creating the view reads staff, plan and customer data from the
 * activity's saved bundle, and request 643 fetches the rate groups; its response fills the group
 * spinner and chains request 149 for the saved review, whose response locks the training-number
 * spinner and rebuilds the criterion inputs with the saved values. Saving validates the selected
 * group, confirms through a dialog whose result code comes back into onItemAction, builds a
 * TrainingCustomer from the inputs and sends it as request 642. A successful response either
 * leaves the screen when an exit is pending or reloads the saved review. Input is enabled only
 * when the training date is today.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.RadioButtonTag;
import com.jalrolix.dmscore.model.report.RateDetailItem;
import com.jalrolix.dmscore.model.report.RateDetailViewFactory;
import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.TrainingCustomerResult;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.training.model.TrainingRateDetail;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class TrainingReviewFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    private static final int REQUEST_BACK_CONFIRM = 1;
    /**
     * REQUEST_SAVE_CONFIRM shares the value 1 with REQUEST_BACK_CONFIRM and MODE_CREATE, so both
     * confirm dialogs land in the MODE_CREATE branch of onItemAction.
     */
    private static final int REQUEST_SAVE_CONFIRM = 1;
    /**
     * Equal to MODE_UPDATE, so declining the save dialog reaches the branch that clears
     * backPending.
     */
    private static final int REQUEST_BACK_DENY = 2;
    /**
     * These values double as dialog result actions in onItemAction: 1 saves, 2 cancels a pending
     * back, 3 leaves the screen.
     */
    public static final int MODE_CREATE = 1, MODE_UPDATE = 2, MODE_VIEW = 3;
    private SupervisorActivity parentActivity;
    public int staffId;
    public String staffCode;
    public String staffTrainDate;
    private LinearLayout contentLayout;
    private Button saveButton;
    private Spinner trainingNumSpinner, rateGroupSpinner;
    private TextView customerCodeView, customerNameView, totalMarkView;
    Customer customer;
    public String staffName;
    private long staffTrainId;
    public long trainPlanId;
    private double totalMark;
    private List<TrainingRate> rateGroups;
    /**
     * Review returned by request 149, null until then; it becomes the parent of a new record,
     * supplies the preserved creator fields, and gives the marks of the groups not currently
     * selected.
     */
    private TrainingCustomer savedReview;
    /**
     * Null until rate groups load; set to the first group when the spinner is filled and again on
     * every selection.
     */
    private TrainingRate selectedRateGroup;
    /**
     * Cleared in onCreateView when the training date is not today; it gates the save button, the
     * number spinner, each criterion input and whether confirmExit asks anything.
     */
    private boolean editable = true;
    private Bundle reviewArguments;
    /**
     * When already true, onCreateView rebuilds the criterion views from the current selection
     * instead of fetching the groups again.
     */
    public boolean dataLoaded = false;

    /**
     * After every edit the average of the selected group is recomputed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            updateTotalMark();
        }
    };
    /**
     * Set once the exit dialog is shown; a later successful save then leaves the screen instead of
     * reloading, and declining the save dialog clears it again.
     */
    private boolean backPending = false;

    public static TrainingReviewFragment newInstance(Bundle data) {
        TrainingReviewFragment f = new TrainingReviewFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Asks for rate type 2 groups of this plan and training detail as request 643, sending the
     * logged-in user's staff id rather than staffId; the loading indicator is dismissed in the 643
     * response.
     */
    private void loadRateGroups() {
        parentActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putLong("trainPlanId", trainPlanId);
        bundle.putLong("trainingDetailId", staffTrainId);
        bundle.putInt("trainingRateType", 2);
        bundle.putBoolean("trainingCustomer", true);
        bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
        sendRequest(bundle, 643, ScreenNavigator.getInstance());
    }

    /**
     * Labels follow the order of rateGroups, so a spinner position indexes rateGroups directly in
     * onItemSelected. An empty list leaves selectedRateGroup unchanged.
     */
    private void fillRateGroupSpinner() {
        int n = rateGroups.size();
        String[] groupList = new String[n];
        for (int i = 0, sz = rateGroups.size(); i < sz; i++) {
            groupList[i] = rateGroups.get(i).name;
        }
        StringSpinnerAdapter groupAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, groupList);
        rateGroupSpinner.setAdapter(groupAdapter);
        if (n > 0) {
            // Set directly so the selection is non-null even before the spinner's listener fires.
            selectedRateGroup = rateGroups.get(0);
            rateGroupSpinner.setSelection(0);
        }
    }

    /**
     * Position 0 is a prompt, so each other position equals its training number; with
     * getCheckCust() returning 3 the spinner holds the prompt plus entries 1 to 3, and picking the
     * third stores 3 as review.num.
     */
    private void fillTrainingNumSpinner() {
        int n = GlobalInfo.getInstance().getCheckCust();
        String[] groupList = new String[n + 1];
        groupList[0] = StringUtils.getString(R.string.TEXT_SELECT_TRAINING_NUM);
        for (int i = 1; i <= n; i++) {
            groupList[i] = StringUtils.getString(R.string.TEXT_TRAINING_NUM) + " " + i;
        }
        StringSpinnerAdapter groupAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, groupList);
        trainingNumSpinner.setAdapter(groupAdapter);
    }

    /**
     * Appended after the criterion views already in contentLayout, so it sits below them;
     * refreshRateViews clears the layout and recreates it.
     */
    private void createTotalMarkView() {
        totalMarkView = new TextView(parentActivity);
        totalMarkView.setText(StringUtils.getString(R.string.TEXT_TOTAL_MARK_COLON));
        totalMarkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        totalMarkView.setTextColor(ColorUtils.getColor(R.color.BLACK));
        totalMarkView.setPadding(5, 5, 5, 5);
        contentLayout.addView(totalMarkView);
    }

    /**
     * Posts the review under request 641, whose response is handled the same way as 642.
     */
    private void sendCustomerReview(TrainingCustomer review) {
        parentActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trainingCustomer", review);
        sendRequest(bundle, 641, ScreenNavigator.getInstance());
    }

    /**
     * Request 149 is keyed by staff owner, training detail, training date and customer id, so
     * customer must already be set.
     */
    private void requestStaffTrainingInfo() {
        final Bundle bundle = new Bundle();
        bundle.putInt("staffOwnerId", GlobalInfo.getInstance().getProfile().getUserData().getStaffOwnerId());
        bundle.putLong("staffTrainId", staffTrainId);
        bundle.putString("staffTrainDate", staffTrainDate);
        bundle.putLong("cusID", customer.customerId);
        sendRequest(bundle, 149, ScreenNavigator.getInstance());
    }

    /**
     * Averages every mark criterion (editStatus, type and markFlag all 1) across all rate groups:
     * the selected group is read from its live inputs, the others from savedReview results matched
     * by criterion and rate id.
     */
    private double calculateAverageMark() {
        double rs = 0, mark = 0;
        int n = 0;
        if (rateGroups != null && !rateGroups.isEmpty()) {
            for (TrainingRate rate : rateGroups) {
                if (rate.rateDetails != null && !rate.rateDetails.isEmpty()) {
                    for (TrainingRateDetail detail : rate.rateDetails) {
                        RateDetailItem rateDetail = detail.criteriaInfo;
                        if (rateDetail.editStatus == 1
                                && rateDetail.type == 1
                                && rateDetail.markFlag == 1) {
                            try {
                                if (rate == selectedRateGroup && rateDetail.inputView != null) {
                                    mark = Integer.valueOf(rateDetail.inputView.getText().toString());
                                    rs += mark;
                                } else {
                                    TrainingCustomerResult result = savedReview.findResult(rateDetail.criteriaId, rate.trainingRateId);
                                    if (result != null) {
                                        mark = Integer.valueOf(result.value);
                                        rs += mark;
                                    }
                                }
                            } catch (Exception ex) {
                                DebugLog.errorStackTrace("", ex);
                            }
                            // A criterion whose text is not an integer, or that has no saved
                            // result, adds nothing but is still counted; selected inputs 8 and 6
                            // plus a saved 10 give 24 / 3 = 8, and leaving the 6 blank gives 18 /
                            // 3 = 6.
                            n++;
                        }
                    }
                }
            }
        }
        // With no counted criteria the result is 0 and no rounding happens.
        if (n > 0) {
            rs = rs / n;
            rs = StringUtils.roundDouble(rs, 2, 3);
        }
        return rs;
    }

    /**
     * Needs customer to be set, since its code and name are written at once. The save button is
     * set up through ViewAccessController under the save action code; while the number spinner
     * follows editable, the rate group spinner stays enabled so groups can still be browsed
     * read-only.
     */
    public void bindViews(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
        customerCodeView = (TextView) view.findViewById(R.id.tvCustomerCode);
        customerNameView = (TextView) view.findViewById(R.id.tvCustomerName);
        customerCodeView.setText((customer.customerCode == null) ? "" : customer.customerCode);
        customerNameView.setText(customer.customerName);
        saveButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btSave, AccessCodes.ActionCode.GSNPP_HUANLUYEN_DANHGIA_LUU);
        saveButton.setEnabled(editable);
        ViewAccessController.getInstance().bindClickListener(saveButton, this);
        trainingNumSpinner = (Spinner) view.findViewById(R.id.spNum);
        trainingNumSpinner.setOnItemSelectedListener(this);
        trainingNumSpinner.setEnabled(editable);
        rateGroupSpinner = (Spinner) view.findViewById(R.id.spRateGroup);
        rateGroupSpinner.setOnItemSelectedListener(this);
        fillTrainingNumSpinner();
    }

    /**
     * Covers only the selected group and only criteria that have an input view; inputs "7", "" and
     * "9" give 16 / 3, which StringUtils.roundDouble then rounds. When no criterion matches,
     * neither the label nor totalMark changes.
     */
    private void updateTotalMark() {
        double rs = 0, mark = 0;
        int n = 0;
        if (selectedRateGroup != null && selectedRateGroup.rateDetails != null && !selectedRateGroup.rateDetails.isEmpty()) {
            for (TrainingRateDetail detail : selectedRateGroup.rateDetails) {
                if (detail.criteriaInfo.editStatus == 1
                        && detail.criteriaInfo.type == 1
                        && detail.criteriaInfo.markFlag == 1
                        && detail.criteriaInfo.inputView != null) {
                    try {
                        mark = Integer.valueOf(detail.criteriaInfo.inputView.getText().toString());
                        rs += mark;
                    } catch (Exception ex) {
                        DebugLog.errorStackTrace("", ex);
                    }
                    n++;
                }
            }
            if (n > 0) {
                rs = rs / n;
                rs = StringUtils.roundDouble(rs, 2, 3);
                // Created lazily for the case where the label has not been built yet when the
                // first edit arrives.
                if (totalMarkView == null) {
                    createTotalMarkView();
                }
                totalMark = rs;
                totalMarkView.setText(StringUtils.getString(R.string.TEXT_TOTAL_MARK_COLON) + " " + StringUtils.formatNumber(rs));
            }
        }
    }

    /**
     * The new record points at savedReview as its parent, and it is sent only when
     * buildReviewRecord produced at least one result.
     */
    private void saveReview() {
        TrainingCustomer review = buildReviewRecord();
        review.parent = savedReview;
        //check TrainingCustomerResult neu khong co row nao nguoi dung chua nhap liu
        if (review.results != null && review.results.size() > 0) {
            sendReviewSubmission(review);
        } else {
            // so khiu xữ ly khi nguoi dung chưa nhap data nao
            parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_MISSING_DATA_TRAINING));
        }
    }

    /**
     * Hides the fragment's own header and hands the title, with staffName appended, to the
     * activity.
     */
    private void updateTitle() {
        String title = StringUtils.getString(R.string.TITLE_HEADER_TITLE_REVIEWS_NVBH_DAY) + " " + staffName;
        hideHeader();
        parentActivity.saveTitle(title);
    }

    /**
     * Posts under request 642; the loading indicator is dismissed in its response.
     */
    private void sendReviewSubmission(TrainingCustomer review) {
        parentActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trainingCustomer", review);
        sendRequest(bundle, 642, ScreenNavigator.getInstance());
    }

    /**
     * Kiem tra data trong nhom danh gia xem nguoi dung da nhap du data hay chua
     *
     * @return 1: Thieu hoac sai data, -1: Du data
     */
    private int validateRateGroup() {
        // selectedRateGroup is null until rate groups load, which counts as having no details.
        List<TrainingRateDetail> rateDetails = (selectedRateGroup != null) ? selectedRateGroup.rateDetails : null;
        if (rateDetails != null && rateDetails.size() > 0) {
            //Hien thong bao cho nguoi dung biet do day nhap sai RateDetails nao
            for (TrainingRateDetail details : selectedRateGroup.rateDetails) {
                RateDetailItem item = details.criteriaInfo;
                // Only markFlag criteria are checked. The first invalid one is flagged with
                // markInvalid, named in the message with its min and max put in place of the
                // placeholders, and ends the check, so any later failures show on the next
                // attempt.
                if (item.markFlag == 1 && !item.isValid()) {
                    item.markInvalid();
                    String info = StringUtils.replace(StringUtils.getString(R.string.TEXT_TRAINING_INVALID_VALUE), "xxx", item.criteriaName);
                    info = StringUtils.replace(info, "yyy", String.valueOf(item.minValue));
                    info = StringUtils.replace(info, "zzz", String.valueOf(item.maxValue));
                    parentActivity.showMessageDialog(info);
                    return 1;
                }
            }
        } else {
            //Hien thong bao chua co bat ky RateDetails trong bang TrainingRateDetail
            String error = StringUtils.getString(R.string.TEXT_TRAINING_EMPTY_DETAIL_VALUE);
            parentActivity.showMessageDialog(error);
            return 1;
        }
        return -1;
    }

    /**
     * Returns a bare TrainingCustomer when the selected group has no details. The score comes from
     * calculateAverageMark over every group, while the results cover only the selected group.
     */
    private TrainingCustomer buildReviewRecord() {
        TrainingCustomer review = new TrainingCustomer();
        TrainingCustomerResult result;
        if (selectedRateGroup != null && selectedRateGroup.rateDetails != null && !selectedRateGroup.rateDetails.isEmpty()) {
            review.trainingPlanDetailId = staffTrainId;
            review.customerId = customer.customerId;
            // The spinner position is the training number, since position 0 is the prompt.
            review.num = trainingNumSpinner.getSelectedItemPosition();
            if (savedReview != null) {
                review.originalNum = savedReview.originalNum;
            }
            review.score = calculateAverageMark();
            review.createStaffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
            review.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
            review.createDate = DateUtils.getCurrentDateTime();
            // On update, the original creator and creation date are kept and only the update
            // fields take the current user and time.
            if (savedReview != null) {
                review.createUser = savedReview.createUser;
                review.createDate = savedReview.createDate;
                review.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                review.updateDate = DateUtils.getCurrentDateTime();
            }
            review.rateId = selectedRateGroup.trainingRateId;
            List<TrainingRateDetail> rateDetails = selectedRateGroup.rateDetails;
            for (TrainingRateDetail details : rateDetails) {
                RateDetailItem criteria = details.criteriaInfo;
                result = new TrainingCustomerResult();
                result.trainingRateId = selectedRateGroup.trainingRateId;
                result.criteriaId = criteria.criteriaId;
                // valueType 1 is stored as valueType 2, and every other type as 1.
                result.valueType = (criteria.valueType == 1) ? 2 : 1;
                result.value = criteria.getValue();
                result.createStaffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
                // Creator and creation date come from the saved result for the same criterion,
                // falling back to the current user and time for a criterion saved for the first
                // time.
                result.createUser = findSavedValue(criteria.criteriaId, 2);
                if (StringUtils.isNullOrEmpty(result.createUser)) {
                    result.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                }
                result.createDate = findSavedValue(criteria.criteriaId, 1);
                if (StringUtils.isNullOrEmpty(result.createDate)) {
                    result.createDate = DateUtils.getCurrentDateTime();
                }
                if (savedReview != null) {
                    result.updateUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
                    result.updateDate = DateUtils.getCurrentDateTime();
                }
                // Radio criteria give one clone per radio group, carrying that group's selected
                // option id; a group with no selection (id <= 0) adds nothing, and these clones
                // never enter criteriaResultList.
                if (criteria.radioGroups != null) {
                    for (View view : criteria.radioGroups) {
                        RadioGroup group = (RadioGroup) view;
                        TrainingCustomerResult optionResult = result.clone();
                        optionResult.criteriaEnumId = criteria.getSelectedOptionId(group);
                        if (optionResult.criteriaEnumId > 0) {
                            review.results.add(optionResult);
                        }
                    }
                } else {
                    // A non-radio value enters results only when non-empty, while
                    // criteriaResultList receives every non-radio criterion, including empty ones.
                    if (!StringUtils.isNullOrEmpty(result.value)) {
                        review.results.add(result);
                    }
                    if (review.criteriaResultList == null) {
                        review.criteriaResultList = new ArrayList<>();
                    }
                    review.criteriaResultList.add(result);
                }
            }
        }
        return review;
    }

    /**
     * <p>
     * Tìm thông tin về giá trị và ngày tạo bản ghi udpate đánh giá huấn luyện
     * </p>
     *
     * @param criteriaId  Id tiêu chí cần tìm
     * @param findingType Kiểu dữ liệu cần lấy <br>
     *                    1: Ngày tạo bản ghi update <br>
     *                    2: Người tạo bản ghi update
     */
    private String findSavedValue(long criteriaId, int findingType) {
        // The loop does not stop at a match, so the last saved result for the criterion wins; null
        // comes back when there is no saved review, no match, or a findingType other than 1 or 2.
        String rs = null;
        if (savedReview != null) {
            for (TrainingCustomerResult result : savedReview.results) {
                if (result.criteriaId == criteriaId) {
                    if (findingType == 1) {
                        rs = result.createDate;
                    } else if (findingType == 2) {
                        rs = result.createUser;
                    }
                }
            }
        }
        return rs;
    }

    /**
     * Returns 0 after showing the exit dialog and -1 when the screen is read-only. Agreeing sends
     * REQUEST_BACK_CONFIRM, which runs the save path; denying sends MODE_VIEW, which leaves the
     * screen.
     */
    public int confirmExit() {
        if (editable) {
            DialogUtils.showConfirmDialogExtended(this, parentActivity,
                    StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW_BACK),
                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE), REQUEST_BACK_CONFIRM,
                    StringUtils.getString(R.string.TEXT_BUTTON_DENY), MODE_VIEW, null, false);
            backPending = true;
            return 0;
        }
        return -1;
    }

    /**
     * Rebuilds every criterion view of the selected group. An input is enabled only when the
     * screen is editable and the criterion's editStatus is 1, and the isNotVietnamese flag is
     * handed to the factory as isValidMin.
     */
    public void refreshRateViews() {
        boolean isValidMin = GlobalInfo.getInstance().isNotVietnamese();
        contentLayout.removeAllViews();
        if (selectedRateGroup != null && selectedRateGroup.rateDetails != null && !selectedRateGroup.rateDetails.isEmpty()) {
            boolean hasAutoCalculate = false;
            List<TrainingRateDetail> rateDetails = selectedRateGroup.rateDetails;
            for (TrainingRateDetail details : rateDetails) {
                RateDetailItem detail = details.criteriaInfo;
                View view = RateDetailViewFactory.createView(parentActivity, textWatcher, detail, editable && detail.editStatus == 1, isValidMin);
                contentLayout.addView(view);
                if (detail.markFlag == 1) {
                    hasAutoCalculate = true;
                }
            }
            // The average label is shown only when at least one criterion has markFlag 1.
            if (hasAutoCalculate) {
                createTotalMarkView();
            }
            if (savedReview != null) {
                if (savedReview.results != null && savedReview.results.size() > 0) {
                    TrainingCustomerResult result;
                    for (TrainingRateDetail details : selectedRateGroup.rateDetails) {
                        RateDetailItem detail = details.criteriaInfo;
                        // Saved values are restored by type: 1 fills the text input, 2 checks the
                        // box when the value is "1", and 3 checks radio options.
                        switch (detail.type) {
                            case 1:
                                result = savedReview.findResult(detail.criteriaId, selectedRateGroup.trainingRateId);
                                if (result != null) {
                                    detail.inputView.setText(result.value);
                                }
                                break;
                            case 2:
                                result = savedReview.findResult(detail.criteriaId, selectedRateGroup.trainingRateId);
                                if (result != null) {
                                    detail.checkView.setChecked("1".equals(result.value));
                                }
                                break;
                            case 3:
                                List<TrainingCustomerResult> savedResults = savedReview.findResultsByCriteria(detail.criteriaId,
                                        selectedRateGroup.trainingRateId);
                                if (savedResults != null && savedResults.size() > 0) {
                                    for (View rb : detail.radioGroups) {
                                        RadioGroup rbGroup = (RadioGroup) rb;
                                        for (int i = 0, n = rbGroup.getChildCount(); i < n; i++) {
                                            View option = rbGroup.getChildAt(i);
                                            if (option instanceof RadioButton) {
                                                RadioButtonTag tag = (RadioButtonTag) option.getTag();
                                                for (TrainingCustomerResult savedResult : savedResults) {
                                                    // An option is checked when its tag's enum id
                                                    // matches any saved result for that criterion; the
                                                    // break ends the search for that option.
                                                    if (savedResult.criteriaEnumId == tag.enumId) {
                                                        ((RadioButton) option).setChecked(true);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * <p>
     * --------------------------------------------------------------------------------------------
     * <p>
     * RESPONSES
     * <p>
     * --------------------------------------------------------------------------------------------
     * <p>
     * --------------------------------------------------------------------------------------------
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        int _smg = event.getActionEvent().requestCode;
        super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            // The spinner is filled before request 149 is chained, and the loading indicator is
            // dismissed even when no data arrives.
            case 643:
                if (event.getModelData() != null) {
                    rateGroups = (List<TrainingRate>) event.getModelData();
                    fillRateGroupSpinner();
                    requestStaffTrainingInfo();
                }
                parentActivity.dismissAllDialogs();
                break;
            case 149:
                if (event.getModelData() != null) {
                    savedReview = (TrainingCustomer) event.getModelData();
                    // A saved number within the configured count is preselected and locked, so an
                    // update keeps its training number.
                    if (savedReview.num <= GlobalInfo.getInstance().getCheckCust()) {
                        trainingNumSpinner.setSelection(savedReview.num);
                        trainingNumSpinner.setEnabled(false);
                    }
                }
                // Runs even without a saved review, leaving the inputs of the selected group
                // empty.
                refreshRateViews();
                break;
            case 641:
            case 642:
                parentActivity.dismissAllDialogs();
                parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_SAVE_SUCCESS));
                // backPending means this save came from the exit dialog, so the screen closes
                // instead of reloading the saved review.
                if (backPending) {
                    DialogUtils.goBack(getActivity());
                } else {
                    requestStaffTrainingInfo();
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int sharedId, Bundle bundle) {
        switch (sharedId) {
            case 169: {
                // Reloads only while the fragment is visible, clearing old criterion views first.
                if (isVisible()) {
                    if (contentLayout != null) {
                        contentLayout.removeAllViews();
                    }
                    loadRateGroups();
                }
                break;
            }
            default:
                super.onBroadcastReceived(sharedId, bundle);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View vew, Object customer) {
        switch (action) {
            case MODE_CREATE:
                // Position 0 is the prompt, so no training number was chosen.
                if(trainingNumSpinner.getSelectedItemPosition() <= 0) { //Neu de `Chon lan danh gia`
                    parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_REQUEST_CHOOSE_TRAINING_NUM));
                } else if (validateRateGroup() <= 0) {
                    saveReview();
                }
                break;
            case MODE_UPDATE:
                // Reached through REQUEST_BACK_DENY, the deny code of the save dialog.
                backPending = false;
                break;
            case MODE_VIEW:
                // Reached through the deny code of the exit dialog.
                DialogUtils.goBack(parentActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        parentActivity = (SupervisorActivity) activity;
        // The same bundle is fetched again in onCreateView when it is still null here.
        reviewArguments = parentActivity.getSavedBundle();
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            DialogUtils.hideKeyboard(parentActivity);
            int status = validateRateGroup();
            // Agreeing continues through REQUEST_SAVE_CONFIRM into onItemAction; isTrainingSaved
            // is set as soon as the dialog is shown, before the user answers.
            if (status <= 0) {
                DialogUtils.showConfirmDialog(this, parentActivity, StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW),
                        StringUtils.getString(R.string.TEXT_AGREE), REQUEST_SAVE_CONFIRM,
                        StringUtils.getString(R.string.TEXT_DENY), REQUEST_BACK_DENY, null);
                parentActivity.isTrainingSaved = true;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent == rateGroupSpinner) {
            // pos indexes rateGroups, since the spinner was built from it in the same order.
            selectedRateGroup = rateGroups.get(pos);
            refreshRateViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parent view
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_reviews_staff_view, container, false);
        View v = super.onCreateView(inflater, view, savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_DANHGIANHANVIEN);
        if (reviewArguments == null && parentActivity != null) {
            reviewArguments = parentActivity.getSavedBundle();
        }
        if (reviewArguments != null) {
            // staffId arrives as a string and is parsed only when non-empty; a non-numeric value
            // throws NumberFormatException.
            if (!StringUtils.isNullOrEmpty(reviewArguments.getString("staffId"))) {
                staffId = Integer.parseInt(reviewArguments.getString("staffId"));
            }
            staffName = reviewArguments.getString("staffName");
            staffTrainId = reviewArguments.getLong("staffTrainId");
            trainPlanId = reviewArguments.getLong("trainPlanId");
            if (reviewArguments.getSerializable("customerObjectTraining") != null) {
                customer = (Customer) reviewArguments.getSerializable("customerObjectTraining");
            }
            // Read from the fragment arguments given to newInstance, not from the activity's saved
            // bundle.
            staffTrainDate = getArguments().getString("staffTrainDate");
            // Editing is allowed only when the date equals today's date in the format DateUtils
            // returns.
            if (StringUtils.isNullOrEmpty(staffTrainDate)
                    || !DateUtils.getCurrentDate().equals(staffTrainDate)) {
                editable = false;
            }
            // When the customer is already trained and nothing has been saved in this activity,
            // the activity's isTrainingCustomerSet flag is cleared.
            if (customer != null && !parentActivity.isTrainingSaved && customer.isTrained) {
                parentActivity.isTrainingCustomerSet = false;
            }
            bindViews(v);
            updateTitle();
            if (!dataLoaded) {
                loadRateGroups();   //Lay danh sách nhóm danh gia
            } else {
                refreshRateViews();
            }
        } else if (parentActivity != null) {
            // Without a bundle the views are never bound and only a generic error is shown.
            parentActivity.showMessageDialog(AppConstants.ERROR_MESSAGE_TEXT);
        }
        return v;
    }
}
