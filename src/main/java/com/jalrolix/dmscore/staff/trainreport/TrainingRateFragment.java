/*
 * Shows one staff member's training review for a day and lets a supervisor fill in and save its
 * criteria. On view creation it reads the report item from the arguments, sets the title, decides
 * whether editing is allowed and requests the rate list with code 643. The response fills the
 * spinner, selects the first rate, builds one view per criterion and restores any saved answers;
 * choosing another spinner entry swaps selectedRate and rebuilds the views. Saving validates, asks
 * for confirmation, collects the answers into RateResult objects and sends them with code 648.
 * confirmBack runs the same save path from a back press and uses backConfirmed to reload the
 * training screen once that save succeeds.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.RadioButtonTag;
import com.jalrolix.dmscore.model.report.RateDetailItem;
import com.jalrolix.dmscore.model.report.RateDetailViewFactory;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.training.model.TrainingRateDetail;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class TrainingRateFragment extends BaseFragment implements ItemClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Sent as trainingRateType in every detail request.
     */
    private static final int DEFAULT_RATE_MODE = 1;
    public static final int RATE_MODE_1 = 1;
    public static final int RATE_MODE_2 = 2;
    public static final int RATE_MODE_3 = 3;

    private GlobalBaseActivity activity;
    private Button saveButton;
    private Button inDateButton;
    private Button endDateButton;

    private Spinner rateSpinner;
    private LinearLayout contentLayout;
    /**
     * Report row passed in the arguments under trainingResultAccReport; it supplies the staff
     * name, date, plan id and training id used for the title, the edit rule and every request.
     */
    private TrainingResultData.TrainingResultAccReport resultItem;

    /**
     * Rates from the latest 643 response, in spinner order, so a spinner position indexes this
     * list directly.
     */
    private List<TrainingRate> rateList;
    /**
     * Rate whose criteria are on screen; bindRates, validateInput, buildResults and submitRates
     * all work on it, and it stays null until a non-empty list arrives.
     */
    private TrainingRate selectedRate;
    /**
     * Cleared in onCreateView when the report date is not today; false makes every criterion view
     * read-only and turns off saving and the back prompt.
     */
    private boolean editable = true;
    /**
     * Set when the back-press save prompt is shown so a later successful save reloads the training
     * screen; a failed validation or a deny on the save dialog clears it again.
     */
    private boolean backConfirmed = false;

    /**
     * The bundle must carry the trainingResultAccReport entry that onCreateView reads.
     */
    public static TrainingRateFragment newInstance(Bundle detailBundle) {
        TrainingRateFragment f = new TrainingRateFragment();
        if (detailBundle != null) {
            f.setArguments(detailBundle);
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because dialogs, the title, the loading indicator and the reload call all go
        // through this activity.
        activity = (GlobalBaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle argument = getArguments();
        // Read before anything else because updateTitle, the edit check and requestTrainingDetail
        // all use resultItem.
        resultItem = (TrainingResultData.TrainingResultAccReport) argument.getSerializable("trainingResultAccReport");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_evaluate_staff_start_date, container, false);
        // The base class wraps the inflated layout, so the controls are looked up in the view it
        // returns.
        View v = super.onCreateView(inflater, view, savedInstanceState);
        contentLayout = (LinearLayout) v.findViewById(R.id.llContent);
        rateSpinner = (Spinner) v.findViewById(R.id.spRateGroup);
        rateSpinner.setOnItemSelectedListener(this);
        saveButton = (Button) v.findViewById(R.id.btSave);
        // All three buttons route to onClick, which tells them apart by identity.
        saveButton.setOnClickListener(this);
        inDateButton = (Button) v.findViewById(R.id.btInDate);
        inDateButton.setOnClickListener(this);
        endDateButton = (Button) v.findViewById(R.id.btEndDate);
        endDateButton.setOnClickListener(this);
        updateTitle();
        // Only the current day's review can be edited
        if (StringUtils.isNullOrEmpty(resultItem.date) || !DateUtils.getCurrentDate().equals(resultItem.date)) {
            this.editable = false;
            saveButton.setEnabled(false);
        }
        // The content area starts empty; criteria appear when the 643 response reaches
        // handleResponseData.
        requestTrainingDetail();
        return v;
    }

    /**
     * Rebuilds the criteria area for selectedRate in two passes: the first creates one view per
     * criterion that has criteriaInfo, editable only when the fragment is editable and the
     * criterion's editStatus is 1; the second restores this rate's saved answers. Old views are
     * removed first, so a spinner change does not stack criteria from the previous rate.
     */
    private void bindRates() {
        boolean isEnglish = GlobalInfo.getInstance().isNotVietnamese();
        contentLayout.removeAllViews();
        if (selectedRate != null && selectedRate.rateDetails != null && selectedRate.rateDetails.size() > 0) {
            for (TrainingRateDetail detail : selectedRate.rateDetails) {
                RateDetailItem detailItem = detail.criteriaInfo;
                if (detailItem != null) {
                    View v = RateDetailViewFactory.createView(activity, null, detailItem,
                            editable && detailItem.editStatus == 1, isEnglish);
                    contentLayout.addView(v);
                }
            }

            // Runs after the first loop so that createView has already been called for every
            // criterion whose inputView, checkView or radioGroups are read here.
            if (selectedRate.ownResults != null && selectedRate.ownResults.size() > 0) {
                for (TrainingRateDetail detail : selectedRate.rateDetails) {
                    RateResult rateResult;
                    if (detail.criteriaInfo == null) {
                        continue;
                    }
                    // Type 1 restores a text value, type 2 a check box that is checked only when
                    // the saved value is the string 1, and type 3 radio buttons; other types keep
                    // their initial state.
                    switch (detail.criteriaInfo.type) {
                        case 1:
                            rateResult = selectedRate.findResult(detail.criteriaId);
                            if (rateResult != null && detail.criteriaInfo != null) {
                                detail.criteriaInfo.inputView.setText(rateResult.value);
                            }
                            break;
                        case 2:
                            rateResult = selectedRate.findResult(detail.criteriaId);
                            if (rateResult != null && detail.criteriaInfo != null) {
                                detail.criteriaInfo.checkView.setChecked("1".equals(rateResult.value));
                            }
                            break;
                        case 3:
                            // A criterion can have several saved results, one per radio group, so
                            // all of them are fetched.
                            List<RateResult> rateResults = selectedRate.findResults(detail.criteriaId);
                            if (rateResults != null && rateResults.size() > 0 && detail.criteriaInfo != null) {
                                List<View> radioGroups = detail.criteriaInfo.radioGroups;
                                if (radioGroups != null) {
                                    for (View view : radioGroups) {
                                        RadioGroup radioGroup = (RadioGroup) view;
                                        int count = radioGroup.getChildCount();
                                        for (int i = 0; i < count; i++) {
                                            View child = radioGroup.getChildAt(i);
                                            if (child instanceof RadioButton) {
                                                // A button is checked when its tag's enumId equals
                                                // the optionId of any saved result; for example
                                                // saved option ids 4 and 9 check the buttons tagged
                                                // 4 and 9, whichever groups they sit in.
                                                RadioButtonTag tag = (RadioButtonTag) child.getTag();
                                                for (RateResult rt : rateResults) {
                                                    if (rt.optionId == tag.enumId) {
                                                        ((RadioButton) child).setChecked(true);
                                                        // Stops scanning results once this button is
                                                        // checked; the outer loops still visit every other
                                                        // button.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reached only after validateInput has passed, from the agree action of either save dialog.
     */
    private void submitRates() {
        if (selectedRate == null) {
            return;
        }
        // Build RateResults from edits
        selectedRate.inheritedResults = selectedRate.ownResults;
        selectedRate.ownResults = buildResults();
        // With no answers there is nothing to send, so the user sees a missing-data message and no
        // request goes out.
        if (selectedRate.ownResults == null || selectedRate.ownResults.size() <= 0) {
            String message = StringUtils.getString(R.string.TEXT_MISSING_DATA_TRAINING);
            activity.showMessageDialog(message);
        } else {
            sendRateResult(selectedRate);
        }
    }

    /**
     * Builds the saved title as header, staff name, lower-cased date label and date, each joined
     * by one space, and hides the fragment's own header.
     */
    private void updateTitle() {
        String fString = StringUtils.getString(R.string.TITLE_HEADER_TITLE_REVIEWS_NVBH_DAY);
        fString = fString + " ";
        String  sString = StringUtils.getString(R.string.TEXT_DATE);
        sString = sString + " ";
        String staffName = resultItem.staffName;
        staffName = staffName + " ";
        String date = resultItem.date;
        hideHeader();
        activity.saveTitle(fString + staffName + sString.toLowerCase() + date);
    }

    /**
     * The whole rate, with the new ownResults and the kept inheritedResults, is serialized into
     * the request; the reply comes back to handleResponseData under 648.
     */
    private void sendRateResult(TrainingRate ratePara) {
        activity.showLoading();
        Bundle data = new Bundle();
        data.putSerializable("trainingRate", ratePara);
        sendRequest(data, 648, ScreenNavigator.getInstance());
    }

    /**
     * Same as sendRateResult but with request code 647; both codes share one success branch.
     */
    private void sendCheckInResult(TrainingRate ratePara) {
        activity.showLoading();
        Bundle data = new Bundle();
        data.putSerializable("trainingRate", ratePara);
        sendRequest(data, 647, ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent result) {
        super.handleResponse(result);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent paramResult) {
        switch (paramResult.getRequest().requestCode) {
            // A null payload leaves the current list and views as they are but still closes the
            // loading dialog.
            case 643: {
                if (paramResult.getData() != null) {
                    rateList = (List<TrainingRate>) paramResult.getData();
                    // setupSpinner must run first because it picks the selectedRate that bindRates
                    // draws.
                    setupSpinner();
                    bindRates();
                }
                activity.dismissAllDialogs();
                break;
            }
            case 647:
            // Both save codes end the same way; the reload after success happens only when the
            // save started from the back prompt.
            case 648: {
                activity.dismissAllDialogs();
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_INSERT_TRAINING_STAFF_RESULT_SUCCESS));
                if (backConfirmed) {
                    ((SupervisorActivity) activity).reloadTrainingFragment();
                }
                break;
            }
            default: {
                super.handleResponseData(paramResult);
                break;
            }
        }
    }

    @Override
    public void onBroadcastReceived(int code, Bundle data) {
        switch (code) {
            // Reloads only while the fragment is visible, and drops the old criteria at once so
            // stale answers are not shown while the new request runs.
            case 169: {
                // Reload fragment
                if (isVisible()) {
                    if (contentLayout != null) {
                        contentLayout.removeAllViews();
                    }
                    requestTrainingDetail();
                }
                break;
            }
            default: {
                super.onBroadcastReceived(code, data);
                break;
            }
        }
    }

    /**
     * Returns 1 when the input cannot be saved and -1 when it can, so callers test for 0 or less.
     * Only criteria with markFlag 1 are checked; the first invalid one is marked, reported with
     * its name, minimum and maximum put into the xxx, yyy and zzz slots of the message, and ends
     * the check. A rate with no details also fails.
     */
    private int validateInput() {
        String error = null;
        if (selectedRate != null && selectedRate.rateDetails != null && selectedRate.rateDetails.size() > 0) {
            for (TrainingRateDetail data : selectedRate.rateDetails) {
                RateDetailItem detail = data.criteriaInfo;
                if (detail != null && detail.markFlag == 1) {
                    if (!detail.isValid()) {
                        detail.markInvalid();
                        error = StringUtils.replace(StringUtils.getString(R.string.TEXT_TRAINING_INVALID_VALUE), "xxx", detail.criteriaName);
                        error = StringUtils.replace(error, "yyy", String.valueOf(detail.minValue));
                        error = StringUtils.replace(error, "zzz", String.valueOf(detail.maxValue));
                        activity.showMessageDialog(error);
                        return 1;
                    }
                }
            }
        } else {
            error = StringUtils.getString(R.string.TEXT_TRAINING_EMPTY_DETAIL_VALUE);
            activity.showMessageDialog(error);
            return 1;
        }
        return -1;
    }

    /**
     * Turns the on-screen answers of selectedRate into RateResult rows sharing the rate id, the
     * staff training id, the logged-in staff and shop, and a creation time taken per criterion.
     * Criteria without criteriaInfo are skipped, and an empty list is returned when there is no
     * selected rate or no details.
     */
    private List<RateResult> buildResults() {
        List<RateResult> results = new ArrayList<>();
        if (selectedRate != null && selectedRate.rateDetails != null && selectedRate.rateDetails.size() > 0) {
            for (TrainingRateDetail data : selectedRate.rateDetails) {
                RateDetailItem detail = data.criteriaInfo;
                if (detail == null) {
                    continue;
                }
                RateResult result = new RateResult();
                result.trainingRateId = selectedRate.trainingRateId;
                result.trainingDetailId = resultItem.staffTrainId;
                result.criteriaId = detail.criteriaId;
                // valueType 1 is stored as valueType 2. Every other answer type is stored as
                // 1.
                result.valueType = detail.valueType == 1 ? 2 : 1;
                result.value = detail.getValue();
                result.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
                result.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
                result.createDate = DateUtils.getCurrentDateTime();
                // Radio-group criteria never add the base result itself, only per-group copies;
                // for example two groups with option ids 7 and 0 give a single result with
                // optionId 7.
                if (detail.radioGroups != null) {
                    // One result per radio group that has a checked answer
                    for (View groupView : detail.radioGroups) {
                        RadioGroup radioGroup = (RadioGroup) groupView;
                        // Each radio group gets its own copy of the shared fields. An optionId of
                        // 0 or less means nothing is checked, so that group adds no result.
                        RateResult cloneRes = result.clone();
                        cloneRes.optionId = detail.getSelectedOptionId(radioGroup);
                        if (cloneRes.optionId > 0) {
                            results.add(cloneRes);
                        }
                    }
                } else {
                    // Other criteria count only when their value is non-empty, so an untouched
                    // text field adds nothing.
                    if (!StringUtils.isNullOrEmpty(result.value)) {
                        results.add(result);
                    }
                }
            }
        }
        return results;
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        switch (action) {
            case 1:
                if (validateInput() <= 0) {
                    submitRates();
                } else {
                    backConfirmed = false;
                }
                break;
            case 2:
                backConfirmed = false;
                break;
            case 3:
                ((SupervisorActivity) activity).reloadTrainingFragment();
                break;
        }
    }

    /**
     * Returns 0 when the save prompt was shown and the back press should wait, and -1 when nothing
     * is editable or loaded so the caller may go back at once.
     */
    public int confirmBack() {
        if (editable && selectedRate != null) {
            DialogUtils.showConfirmDialogWithCancelable(this, activity,
                    StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW_BACK),
                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                    1,
                    StringUtils.getString(R.string.TEXT_BUTTON_DENY),
                    3, null, false);
            backConfirmed = true;
            return 0;
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // The keyboard is hidden first so it does not cover the dialog; validation runs here
            // before the confirm dialog and again when agree is pressed.
            DialogUtils.hideKeyboard(activity);
            if (validateInput() <= 0) {
                DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW),
                        StringUtils.getString(R.string.TEXT_AGREE), 1,
                        StringUtils.getString(R.string.TEXT_DENY), 2, null);
            }
        } else if (view == inDateButton) {
            // Both date buttons pass the same report item on; only the request code differs, 645
            // or 646.
            Bundle data = new Bundle();
            data.putSerializable("trainingResultAccReport", resultItem);
            switchFragment(data, 645, ScreenNavigator.getInstance());
        } else if (view == endDateButton) {
            Bundle data = new Bundle();
            data.putSerializable("trainingResultAccReport", resultItem);
            switchFragment(data, 646, ScreenNavigator.getInstance());
        }
    }

    /**
     * Fills the spinner with one label per rate in rateList order and selects the first rate. For
     * the vi language code the raw rate name is shown; for any other language a few fixed
     * Vietnamese rate names are swapped for string resources.
     */
    private void setupSpinner() {
        String[] rateStrings = new String[rateList.size()];
        String language = GlobalInfo.getInstance().getCurrentLanguage().getCode();
        boolean isMiniEnl = !"vi".equalsIgnoreCase(language);
        int len = rateList.size();
        for (int i = 0; i < len; i++) {
            TrainingRate rate = rateList.get(i);
            if (isMiniEnl) {
                String ghethamdaungay = "Ghé thăm đầu ngày";
                // Concatenating with an empty string turns a null name into the text null, so the
                // comparison cannot throw.
                String name = "" + rate.name;
                if (ghethamdaungay.equalsIgnoreCase(name)) {
                    rateStrings[i] = StringUtils.getString(R.string.GHETHAM_DAUNGAY);
                } else {
                    String ghethamtrongngay = "Ghé thăm trong ngày";
                    String rename = "" + rate.name;
                    if (ghethamtrongngay.equalsIgnoreCase(rename)) {
                        rateStrings[i] = StringUtils.getString(R.string.GHETHAM_TRONGNGAY);
                    }
                }
                // This chain is checked independently of the one above, so the names it matches
                // get their label here.
                String ghethamcuoingay = "Đánh giá cuối ngày";
                String nameRate = "" + rate.name;
                if (ghethamcuoingay.equalsIgnoreCase(nameRate)) {
                    rateStrings[i] = StringUtils.getString(R.string.GHETHAM_CUOINGAY);
                } else {
                    String score = "Chấm Công đầu ngày";
                    String rateName = "" + rate.name;
                    if (score.equalsIgnoreCase(rateName)) {
                        rateStrings[i] = StringUtils.getString(R.string.CHAM_CONG_DAU_NGAY);
                    } else {
                        String rateCC = "Chấm Công";
                        String rateNameOne = "" + rate.name;
                        if (rateCC.equalsIgnoreCase(rateNameOne)) {
                            rateStrings[i] = StringUtils.getString(R.string.CHAM_CONG);
                        }
                    }
                }
            } else {
                rateStrings[i] = rate.name;
            }
        }
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, rateStrings);
        rateSpinner.setAdapter(spinnerAdapter);
        // Selecting index 0 keeps selectedRate in step with what the spinner shows before
        // bindRates runs.
        if (rateList.size() > 0) {
            selectedRate = rateList.get(0);
            rateSpinner.setSelection(0);
        }
    }

    /**
     * request detail training plan
     */
    private void requestTrainingDetail() {
        activity.showLoading();
        Bundle data = new Bundle();
        data.putLong("trainPlanId", resultItem.trainPlanId);
        data.putLong("trainingDetailId", resultItem.staffTrainId);
        data.putInt("trainingRateType", DEFAULT_RATE_MODE);
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        sendRequest(data, 643, ScreenNavigator.getInstance());
    }

    /**
     * Khi chọn item 1 trong list spinner
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // rateList is read by position; any exception, such as from an empty or missing list, is
        // logged and the screen is left as it was.
        if (adapter == rateSpinner) {
            try {
                selectedRate = rateList.get(position);
                bindRates();
            } catch (Exception e) {
                DebugLog.errorWithThrowable("Log_Tranning_rating", "", e);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
