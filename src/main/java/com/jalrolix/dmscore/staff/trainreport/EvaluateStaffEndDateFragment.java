/*
 * Shows and saves the end-of-day evaluation of one staff member for the report passed in the
 * fragment arguments. onCreateView reads that report, wires the buttons and the spinner, sets the
 * title, makes the screen read-only unless the report date is today, and requests the rate list
 * (request 643). When that response arrives, the spinner is filled from rateList and the criteria
 * of selectedRate are rendered into rateDetailLayout; picking another spinner item renders again.
 * Saving goes from validateDetails to a confirmation dialog, then onItemAction, collectResults and
 * request 648; exitPending decides whether a successful save also reloads the training fragment.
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
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.RadioButtonTag;
import com.jalrolix.dmscore.model.report.RateDetailItem;
import com.jalrolix.dmscore.model.report.RateDetailViewFactory;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.training.model.TrainingRateDetail;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Man hinh danh gia nhan vien cuoi ngay
 */
public class EvaluateStaffEndDateFragment extends BaseFragment implements ItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Dialog action codes that come back through onItemAction. ACTION_DEFAULT (1) is also the
     * failure result of validateDetails, so callers read a positive result as invalid and -1 as
     * valid.
     */
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_CANCEL = 2;
    public static final int ACTION_EXIT = 3;
    private static final int ACTION_DEFAULT = ACTION_SAVE;

    /**
     * Set in onCreate from getActivity(). The save and exit paths also cast it to
     * SupervisorActivity.
     */
    private GlobalBaseActivity baseActivity;

    private LinearLayout rateDetailLayout;

    private Spinner rateSpinner;
    private Button saveButton;
    private Button inDateButton;
    private Button startDateButton;

    /**
     * Cleared in onCreateView when the report is not today's. It decides whether criteria get
     * input views and whether back press asks to save.
     */
    private boolean editable = true;
    private TrainingResultData.TrainingResultAccReport accReport;
    private List<TrainingRate> rateList;
    private TrainingRate selectedRate;
    /**
     * Set when the back-press dialog is shown. A successful save while it is set reloads the
     * training fragment. Cancelling the confirmation or failing validation clears it.
     */
    private boolean exitPending = false;

    /**
     * Rebuilds the criteria views for selectedRate, then copies its saved ownResults into them.
     * The copy step reads inputView, checkView and radioGroups from each criteriaInfo, so it must
     * run after the views are created in this same call.
     */
    private void renderRateDetails() {
        // Passed to the view factory to choose the label language for each criterion.
        boolean languageIsEnglish = GlobalInfo.getInstance().isNotVietnamese();
        // remove all old views
        rateDetailLayout.removeAllViews();
        // if not empty, create and add new views
        if (selectedRate != null && selectedRate.rateDetails != null && selectedRate.rateDetails.size() > 0) {
            for (TrainingRateDetail rateDetail : selectedRate.rateDetails) {
                RateDetailItem detailItem = rateDetail.criteriaInfo;
                if (detailItem != null) {
                    // A criterion gets an input view only when the screen is editable and its
                    // editStatus is 1. Otherwise it is shown read-only.
                    View view = RateDetailViewFactory.createView(baseActivity, null, detailItem, (editable && detailItem.editStatus == 1), languageIsEnglish);
                    rateDetailLayout.addView(view);
                }
            }
        } else {
            // With no rate or no details the layout is left empty and no values are copied.
            return;
        }

        // populate values
        if (selectedRate != null && selectedRate.ownResults != null && selectedRate.ownResults.size() > 0) {
            // Values are copied only when the rate already has results of its own.
            for (TrainingRateDetail trainingRateDetail : selectedRate.rateDetails) {
                // Criterion type 1 is text, 2 is a checkbox and 3 is a radio group. Any other type
                // gets no saved value.
                switch (trainingRateDetail.criteriaInfo.type) {
                    case 1: // text
                        // find result of this detail
                        RateResult findTextResult = selectedRate.findResult(trainingRateDetail.criteriaId);
                        if (findTextResult != null && trainingRateDetail.criteriaInfo != null) {
                            trainingRateDetail.criteriaInfo.inputView.setText(findTextResult.value);
                        }
                        break;
                    case 2: // checkbox
                        RateResult checkboxResult = selectedRate.findResult(trainingRateDetail.criteriaId);
                        if (checkboxResult != null && trainingRateDetail.criteriaInfo != null) {
                            // A checkbox counts as checked only when the stored value is exactly
                            // "1"; null or any other value unchecks it.
                            boolean isChecked = ("1".equals(checkboxResult.value));
                            trainingRateDetail.criteriaInfo.checkView.setChecked(isChecked);
                        }
                        break;
                    case 3: // radio group
                        // A criterion can have several results, one per answered group. Each radio
                        // button whose tag enumId matches any result's optionId is checked.
                        // Example: results with optionIds 5 and 8 and a group with buttons tagged
                        // 5 and 6 leave only button 5 checked.
                        List<RateResult> radioResults = selectedRate.findResults(trainingRateDetail.criteriaId);
                        if (radioResults != null && radioResults.size() > 0) {
                            for (View groupView : trainingRateDetail.criteriaInfo.radioGroups) {
                                RadioGroup radioGroup = (RadioGroup) groupView;
                                final int childCount = radioGroup.getChildCount();
                                for (int n = 0; n < childCount; n++) {
                                    View radioButton = radioGroup.getChildAt(n);
                                    if (radioButton instanceof RadioButton) {
                                        RadioButtonTag tag = (RadioButtonTag) radioButton.getTag();
                                        Iterator<RateResult> resultIterator = radioResults.iterator();
                                        while (resultIterator.hasNext()) {
                                            // The break ends only the scan of results for this
                                            // button; the next child button is still checked.
                                            if (resultIterator.next().optionId == tag.enumId) {
                                                ((RadioButton) radioButton).setChecked(true);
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

    /**
     * Luu ket qua danh gia da nhap
     */
    private void submitTrainingResults() {
        // The current results are kept in inheritedResults before being replaced. If collection
        // yields nothing, ownResults becomes the empty list, no request is sent, and only the
        // missing-data message is shown.
        selectedRate.inheritedResults = selectedRate.ownResults;
        selectedRate.ownResults = collectResults();
        // An empty list means no criterion was answered.
        if (selectedRate.ownResults != null && selectedRate.ownResults.size() > 0) {
            submitTrainingRate(selectedRate);
        } else {
            baseActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_MISSING_DATA_TRAINING));
        }
    }

    /**
     * set title info
     */
    private void updateTitle() {
        // The title is the review title, the staff name, the lower-cased date label and the report
        // date, joined with single spaces.
        String titleReview_Day = StringUtils.getString(R.string.TITLE_HEADER_TITLE_REVIEWS_NVBH_DAY) + " ";
        String pgName = accReport.staffName + " ";
        String date = StringUtils.getString(R.string.TEXT_DATE).toLowerCase() + " ";
        String reportDate = accReport.reportDate;

        // The header is hidden before the composed title is handed to the activity.
        hideHeader();
        this.baseActivity.saveTitle(titleReview_Day + pgName + date + reportDate);
    }

    /**
     * gui thong tin danh gia nv
     *
     * @param rate
     */
    private void submitTrainingRate(TrainingRate rate) {
        // The loading indicator is closed by handleResponse, which dismisses all dialogs on any
        // response.
        baseActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trainingRate", rate);
        // The response to code 648 is handled in handleResponseData, which shows the success
        // message.
        sendRequest(bundle, 648, ScreenNavigator.getInstance());
    }

    /**
     * Kiem tra bo cau hoi
     *
     * @return: int
     */
    private int validateDetails() {
        // A rate with no criteria counts as invalid, so nothing can be saved for it.
        if (selectedRate == null || selectedRate.rateDetails == null || selectedRate.rateDetails.size() <= 0) {
            String message = StringUtils.getString(R.string.TEXT_TRAINING_EMPTY_DETAIL_VALUE);
            baseActivity.showMessageDialog(message);
            return ACTION_DEFAULT;
        }

        for (TrainingRateDetail rateDetail : selectedRate.rateDetails) {
            RateDetailItem criteriaInfo = rateDetail.criteriaInfo;
            // Only criteria with markFlag 1 are checked, and only the first invalid one is marked
            // and reported. Its message has xxx, yyy and zzz replaced by the criterion name and
            // its min and max values.
            if (criteriaInfo.markFlag == 1 && !criteriaInfo.isValid()) {
                criteriaInfo.markInvalid();
                String message = StringUtils.replace(StringUtils.getString(R.string.TEXT_TRAINING_INVALID_VALUE), "xxx", criteriaInfo.criteriaName);
                message = StringUtils.replace(message, "yyy", String.valueOf(criteriaInfo.minValue));
                message = StringUtils.replace(message, "zzz", String.valueOf(criteriaInfo.maxValue));
                baseActivity.showMessageDialog(message);
                return ACTION_DEFAULT;
            }
        }
        // -1 means every marked criterion passed.
        return -1;
    }

    /**
     * Thu thap ket qua
     *
     * @return: List<RateResult>
     */
    private List<RateResult> collectResults() {
        // Builds one result per answered criterion, or one per answered radio group. Each result
        // carries the rate id, the report's detail id, and the current user's staff and shop ids.
        List<RateResult> results = new ArrayList<>();
        if (selectedRate != null && selectedRate.rateDetails != null && selectedRate.rateDetails.size() > 0) {
            for (TrainingRateDetail detail : selectedRate.rateDetails) {
                RateDetailItem item = detail.criteriaInfo;
                RateResult result = new RateResult();
                result.trainingRateId = selectedRate.trainingRateId;
                result.trainingDetailId = accReport.trainingDetailId;
                result.criteriaId = item.criteriaId;
                // Maps the criterion valueType: 1 becomes 2 and any other value becomes 1. For
                // example, 1 gives 2, and 0 or 3 gives 1.
                result.valueType = (item.valueType == 1) ? 2 : 1;
                result.value = item.getValue();
                result.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
                result.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
                // Every result gets the date taken when it is collected, not the report date.
                result.createDate = DateUtils.getCurrentDate();

                // without radio groups -> add to list (in case not empty)
                if (item.radioGroups == null) {
                    // Criteria without radio groups are kept only when their value is not empty.
                    if (!StringUtils.isEmpty(result.value)) {
                        results.add(result);
                    }
                } else {
                    for (View v : item.radioGroups) {
                        RadioGroup group = (RadioGroup) v;
                        // check if an item is selected
                        RateResult resultWithRadio = result.clone();
                        resultWithRadio.optionId = item.getSelectedOptionId(group);
                        if (resultWithRadio.optionId > 0) {
                            results.add(resultWithRadio);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * lay danh sach danh gia
     */
    private void requestTrainingRate() {
        // Asks for rates of type 3 for this plan, detail and current staff. The response (code
        // 643) rebuilds the spinner and the details.
        baseActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putLong("trainPlanId", accReport.trainPlanId);
        bundle.putLong("trainingDetailId", accReport.trainingDetailId);
        bundle.putInt("trainingRateType", 3);
        bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());

        sendRequest(bundle, 643, ScreenNavigator.getInstance());
    }

    /**
     * Xay dung danh sach loai ghe tham
     */
    private void buildRateSpinner() {
        // Any language code other than "vi" counts as English here.
        boolean isEn = !"vi".equalsIgnoreCase(GlobalInfo.getInstance().getCurrentLanguage().getCode());
        //  show spinner
        String[] items = new String[rateList.size()];

        for (int i = 0, sz = rateList.size(); i < sz; i++) {
            TrainingRate rate = rateList.get(i);
            // In English mode only the three known Vietnamese rate names are mapped to string
            // resources. A rate with any other name, or a null name, keeps a null label.
            if (isEn) {
                if ("Ghé thăm đầu ngày".equalsIgnoreCase("" + rate.name)) {
                    items[i] = StringUtils.getString(R.string.GHETHAM_DAUNGAY);
                } else if ("Ghé thăm trong ngày".equalsIgnoreCase("" + rate.name)) {
                    items[i] = StringUtils.getString(R.string.GHETHAM_TRONGNGAY);
                }
                if ("Đánh giá cuối ngày".equalsIgnoreCase("" + rate.name)) {
                    items[i] = StringUtils.getString(R.string.GHETHAM_CUOINGAY);
                }
            } else {
                items[i] = rate.name;
            }
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(baseActivity, R.layout.simple_spinner_item, items);
        rateSpinner.setAdapter(adapter);
        // select first item
        if (rateList.size() > 0) {
            // selectedRate is set here so the renderRateDetails call that follows in the 643
            // handler has a rate. With an empty list it keeps its previous value.
            selectedRate = rateList.get(0);
            rateSpinner.setSelection(0);
        }
    }

    /**
     * cap nhat thong tin danh gia nv
     *
     * @param rate
     */
    private void saveTrainingRate(TrainingRate rate) {
        baseActivity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trainingRate", rate);
        // Request code 647 is handled the same way as 648 in handleResponseData.
        sendRequest(bundle, 647, ScreenNavigator.getInstance());
    }

    /**
     * Xu ly nut back
     *
     * @return: int
     */
    public int handleBackPressed() {
        // When editable, agreeing in the dialog saves (ACTION_SAVE) and denying leaves without
        // saving (ACTION_EXIT). It returns 0 here and -1 when read-only.
        if (editable) {
            String message = StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW_BACK);
            DialogUtils.showChoiceDialog(this, baseActivity, message, StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SAVE, StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_EXIT, null, false);
            exitPending = true;
            return 0;
        }
        return -1;
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Every response closes all open dialogs, including the loading indicator, after the base
        // handling.
        super.handleResponse(event);
        baseActivity.dismissAllDialogs();
    }

    /**
     * Khi em response tra ve thi ham nay chay de xu ly
     *
     * @param event
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        int requestCode = event.getRequest().requestCode;
        switch (requestCode) {
            case 643: // training rate list
                if (event.getData() != null) {
                    // The data is cast to a list of TrainingRate without a check. With null data
                    // the current spinner and views are kept.
                    rateList = (List<TrainingRate>) event.getData();
                    buildRateSpinner();
                    renderRateDetails();
                }
                baseActivity.dismissAllDialogs();
                break;
            case 647:
            case 648: // training rate saved
                baseActivity.dismissAllDialogs();
                baseActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_INSERT_TRAINING_STAFF_RESULT_SUCCESS));
                // exitPending is true only when the save began from the back-press dialog, so only
                // that path leaves the screen after saving.
                if (exitPending) {
                    ((SupervisorActivity) baseActivity).reloadTrainingFragment();
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    public void onBroadcastReceived(int action, Bundle b) {
        // switch action
        switch (action) {
            // Broadcast 169 reloads the rates only while the fragment is visible. Old views are
            // removed at once and the response rebuilds them.
            case 169:
                // if this fragment is visible, process broadcast. Otherwise
                // ignore.
                if (isVisible()) {
                    // remove view first
                    if (rateDetailLayout != null) {
                        rateDetailLayout.removeAllViews();
                    }
                    requestTrainingRate();
                }
                break;
            default:
                super.onBroadcastReceived(action, b);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
        switch (action) {
            case ACTION_SAVE:
                // Validation runs here too, because the back-press path reaches ACTION_SAVE
                // without going through onClick. A failure clears exitPending.
                if (validateDetails() <= 0) {
                    submitTrainingResults();
                } else {
                    exitPending = false;
                }
                break;
            case ACTION_CANCEL:
                exitPending = false;
                break;
            case ACTION_EXIT:
                ((SupervisorActivity) baseActivity).reloadTrainingFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The confirmation dialog opens only when validation passes. Its agree action then comes
        // back as ACTION_SAVE in onItemAction.
        if (v == saveButton) {
            DialogUtils.hideKeyboard(baseActivity);
            int selectedStatus = validateDetails();
            if (selectedStatus <= 0) { // data valid
                String title = StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW);
                DialogUtils.showConfirmDialog(this, baseActivity, title,
                        StringUtils.getString(R.string.TEXT_AGREE), ACTION_SAVE,
                        StringUtils.getString(R.string.TEXT_DENY), ACTION_CANCEL, null);
            }
        } else if (v == inDateButton) { // Toi day trong ngay
            // Hands the same report to another screen, through switch code 645 here and 644 for
            // the start-date button.
            Bundle b = new Bundle();
            b.putSerializable("trainingResultAccReport", accReport);

            this.switchFragment(b, 645, ScreenNavigator.getInstance());
        } else if (v == startDateButton) { // Toi dau ngay
            Bundle b = new Bundle();
            b.putSerializable("trainingResultAccReport", accReport);

            this.switchFragment(b, 644, ScreenNavigator.getInstance());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent == rateSpinner) {
            // pos indexes rateList directly, because the spinner labels were built in the same
            // order.
            selectedRate = rateList.get(pos);
            renderRateDetails();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.baseActivity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments must hold the report under "trainingResultAccReport". The title, the
        // editable check and the requests all read it.
        accReport = (TrainingResultData.TrainingResultAccReport) bundle.getSerializable("trainingResultAccReport");
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_evaluate_staff_end_date, container, false);
        // The inflated layout is passed to the base class as container, and views are looked up in
        // the view it returns.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        rateDetailLayout = (LinearLayout) view.findViewById(R.id.llContent);

        rateSpinner = (Spinner) view.findViewById(R.id.spRateGroup);
        rateSpinner.setOnItemSelectedListener(this);

        saveButton = (Button) view.findViewById(R.id.btSave);
        saveButton.setOnClickListener(this);

        inDateButton = (Button) view.findViewById(R.id.btInDate);
        inDateButton.setOnClickListener(this);

        startDateButton = (Button) view.findViewById(R.id.btStartDate);
        startDateButton.setOnClickListener(this);

        updateTitle();
        // only today's report can be edited
        if (StringUtils.isEmpty(accReport.reportDate) || (!DateUtils.getToday().equals(accReport.reportDate))) {
            editable = false;
            saveButton.setEnabled(false);
        }

        requestTrainingRate();

        return view;
    }

    public static EvaluateStaffEndDateFragment newInstance(Bundle args) {
        EvaluateStaffEndDateFragment f = new EvaluateStaffEndDateFragment();
        // Without arguments onCreateView has no report to read.
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }
}
