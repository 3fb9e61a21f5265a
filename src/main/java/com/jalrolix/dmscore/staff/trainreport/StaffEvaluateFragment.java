/*
 * Loads the training rates for a staff member's train day (request 643), fills the rate and
 * attempt spinners, and on each spinner selection requests the criteria sheet (649) that fills the
 * table with one ReviewRowView per criterion plus a total row. Saving validates the current rate's
 * detail inputs, gathers them into RateResult rows and sends them together with the sheet (648).
 * Replies come back through handleResponseData, keyed by request code. Editing is allowed only
 * when the train date is today; otherwise saving is disabled and rows are read-only. backPending
 * marks a save that started from the back confirmation, so that a successful save reloads the
 * training screen.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.RateDetailItem;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.training.model.RateConfig;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.training.model.TrainingRateDetail;
import com.jalrolix.dmscore.training.model.TrainingStaffCustResult;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Danh gia doi tuong huan luyen
 *
 */
public class StaffEvaluateFragment extends BaseFragment implements ItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Action codes handed to the confirm and question dialogs and received back in onItemAction.
	 */
	public static final int ACTION_AGREE = 1;
	public static final int ACTION_DENY = 2;
	public static final int ACTION_BACK = 3;
	private GlobalBaseActivity parentActivity;
	private DMSTableView criteriaTable;
	private Spinner rateGroupSpinner;
	private Spinner numSpinner;
	private Button saveButton;
	private LinearLayout contentLayout;
	private TrainingResultData.TrainingResultAccReport accReport;
	private Button startDateButton;
	private Button endDateButton;
	/**
	 * Rate chosen in the rate spinner; requestRateSheet, validateRates and saveReview all read it,
	 * so it must be set before they run.
	 */
	private TrainingRate currentRate;
	/**
	 * Last sheet received from request 649; it may be null, which leads to the empty table view.
	 */
	private RateConfig rateSheet;
	private List<TrainingRate> rateList;
	private boolean canEdit =true;
	/**
	 * Set when the back confirmation is shown; cleared when the user declines or validation fails.
	 */
	private boolean backPending =false;
	/**
	 * Set cac thong tin cho combobox so lanthi
	 */
	private void populateNumSpinner() {
		// The attempt count comes from global settings, and labels are 1-based, e.g. a count of 3
		// gives items numbered 1, 2 and 3; requestRateSheet sends position + 1 back as "num".
		int num = GlobalInfo.getInstance().getCheckCust();
		String[] dataName = new String[num];
		for (int i = 0; i < num; i++) {
			dataName[i] = StringUtils.getString(R.string.TEXT_TRAINING_NUM) + " " + (i + 1);
		}
		StringSpinnerAdapter numSpinnerAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, dataName);
		numSpinner.setAdapter(numSpinnerAdapter);
	}
	
	/**
	 * Send request to server - api 647
	 * 
	 * @param trainingRate
	 */

	private void submitTrainingRate(TrainingRate trainingRate) {
		parentActivity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainingRate", trainingRate);
		this.sendRequest(bundle, 647, ScreenNavigator.getInstance());
	}

	/**
	 * The arguments are expected to carry "trainingResultAccReport", which onCreateView reads.
	 */
	public static StaffEvaluateFragment newInstance(Bundle bundle) {
		StaffEvaluateFragment fragment = new StaffEvaluateFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * Show criteria contents to view
	 */
	private void fillCriteriaTable(RateConfig rs) {
		// Cleared first so repeated 649 replies replace the rows instead of adding to them.
		criteriaTable.clearRows();
		if (rs != null && rs.results.size() > 0) {
			double total = 0;
			int num = 0;
			for (TrainingStaffCustResult criteria : rs.results) {
				ReviewRowView row = new ReviewRowView(parentActivity);
				row.bindCriteria(criteria,canEdit);
				// Only status-1 criteria count toward the total, e.g. averages 4.0 and 5.0 with
				// status 1 and 3.0 with status 0 give a total of (4.0 + 5.0) / 2 = 4.5.
				if (criteria.status==1) {
					total += criteria.scoreCusAvg;
					num =num+1;
				}
				criteriaTable.addRow(row);
			}
			// Avoids dividing by zero; with no status-1 criteria the total row shows 0.
			if (num>0) {
				total = total/num;
			}
			// show total mark
			ReviewRowView row = new ReviewRowView(parentActivity);
			row.showTotalScore(total);
			criteriaTable.addRow(row);
		}else{
			// A null or empty sheet gets the empty view and no total row.
			criteriaTable.showEmptyView();
		}

	}

	private void saveReview() {
		int result = -1;
		if (rateSheet!=null) {
			// Attaches the sheet to the rate and stamps it with the current user and time, so the
			// sheet travels with the 648 request.
			currentRate.parentRate = rateSheet;
			rateSheet.setUpdateUser(GlobalInfo.getInstance().getProfile().getUserData().getUserName());
			rateSheet.setUpdateDate(DateUtils.getCurrentDateTime());
		}
		// The previous results move to inheritedResults before a fresh set is built, so each save
		// shifts the last submission one step back.
		currentRate.inheritedResults = currentRate.ownResults;
		currentRate.ownResults = buildRateResults();
		// Submits when there is at least one result row or the sheet reports changes; otherwise it
		// only shows the missing-data message.
		if (currentRate.ownResults != null && !currentRate.ownResults.isEmpty()) {
			result =1;
		} else if (rateSheet!=null && rateSheet.isChanged()) {
			result = 1;
		}else{
			String msg = StringUtils.getString(R.string.TEXT_MISSING_DATA_TRAINING);
			parentActivity.showMessageDialog(msg);
		}
		if (result > 0) {
			submitTrainingRateReview(currentRate);
		}
	}

	/**
	 * Returns -1 when the screen is read-only and nothing is shown, or 0 after showing the
	 * save-before-back dialog. Agree maps to ACTION_AGREE, and the deny button maps to
	 * ACTION_BACK, so declining leaves without saving.
	 */
	public int confirmBack() {
		int result = -1;
		if (canEdit) {
			result=0;
			DialogUtils.showConfirmDialog(this, parentActivity, StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW_BACK), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_AGREE, StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_BACK, null, false);
			backPending =true;
		}
		return result;
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		super.handleResponse(response);
		// Every response, handled or not, closes the loading dialog opened by the request methods.
		parentActivity.dismissAllDialogs();
	}

	/**
	 * Xu ly tra ve sau khi request
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent response) {
		switch (response.getActionEvent().requestCode) {
			case 643:
				if (response.getData() != null) {
					// Spinners are filled only when data arrives; the rate spinner is filled first
					// so currentRate is set before the attempt spinner can trigger
					// requestRateSheet.
					rateList = (List<TrainingRate>) response.getData();
					populateRateSpinner();
					populateNumSpinner();
				}
				parentActivity.dismissAllDialogs();
				break;
			// Both submission codes share the success message; a save started from the back dialog
			// then reloads the training screen.
			case 647:
			case 648:
				parentActivity.dismissAllDialogs();
				String success = StringUtils.getString(R.string.TEXT_INSERT_TRAINING_STAFF_RESULT_SUCCESS);
				parentActivity.showMessageDialog(success);
				if (backPending) {
					((SupervisorActivity)parentActivity).reloadTrainingFragment();
				}
				break;
			case 649:
				// The reply replaces the sheet even when null, which then shows the empty view.
				rateSheet = (RateConfig) response.getData();
				fillCriteriaTable(rateSheet);
				parentActivity.dismissAllDialogs();
				break;
			default:
				super.handleResponseData(response);
				break;
		}
	}

	/**
	 * Xu ly tra ve khi co broadcast
	 */
	@Override
	public void onBroadcastReceived(int screenTo, Bundle data) {
		switch (screenTo) {
			// Broadcast 169 reloads only while this fragment is visible, clearing the content and
			// requesting the rate list again.
			case 169:
				if (isVisible()) {
					if (contentLayout != null) {
						contentLayout.removeAllViews();
					}
					requestRateDetail();
				}
				break;
			default:
				super.onBroadcastReceived(screenTo, data);
				break;
		}
	}

	@Override
	public void onItemAction(int sheetId, View v, Object data) {
		switch (sheetId) {
			case ACTION_AGREE:
				// Validation runs again here because the back-confirmation path reaches this
				// action without having validated; on failure, validateRates has already shown its
				// message and the pending back is dropped.
				if (validateRates() <= 0) {
					saveReview();
				} else {
					backPending =false;
				}
				break;
			case ACTION_DENY:
				backPending =false;
				break;	
			case ACTION_BACK:
				((SupervisorActivity)parentActivity).reloadTrainingFragment();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Validation happens before the question dialog, so the dialog only appears for valid
		// input and its agree button leads to ACTION_AGREE.
		if (v == saveButton) {
			DialogUtils.hideKeyboard(parentActivity);
			int result = validateRates();
			if (result <=0) {
				String msg = StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_REVIEW);
				DialogUtils.showQuestionDialog(this, parentActivity, msg, StringUtils.getString(R.string.TEXT_AGREE), ACTION_AGREE, StringUtils.getString(R.string.TEXT_DENY), ACTION_DENY, null);
			}
		} else if (v == startDateButton) {
			// Both date buttons open another screen with the same report; they differ only in
			// target screen code (644 or 646).
			Bundle bundle = new Bundle();
			bundle.putSerializable("trainingResultAccReport", accReport);
			this.switchFragment(bundle, 644, ScreenNavigator.getInstance());
		} else if (v == endDateButton) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("trainingResultAccReport", accReport);
			this.switchFragment(bundle, 646, ScreenNavigator.getInstance());
		}

	}

	/**
	 * Kiem tra cac noi dung nhap
	 * @return 1 if the input is invalid or empty, -1 otherwise
	 */
	private int validateRates() {
		// Returns -1 when everything is valid and 1 when any check fails; each failure shows its
		// own message.
		int result = -1;
		if (currentRate.rateDetails!=null && currentRate.rateDetails.size()>0) {
			for (TrainingRateDetail trainingRateDetail : currentRate.rateDetails) {
				RateDetailItem cri = trainingRateDetail.criteriaInfo;
				// Only criteria with markFlag 1 are checked; the first invalid one is marked and
				// reported, and the loop stops there.
				if (cri.markFlag==1 && !cri.isValid()) {
					cri.markInvalid();
					String msg = StringUtils.getString(R.string.TEXT_TRAINING_INVALID_VALUE);
					// The message template's placeholders xxx, yyy and zzz take the criterion
					// name, its minimum and its maximum.
					msg =StringUtils.replace(msg, "xxx", cri.criteriaName);
					msg =StringUtils.replace(msg, "yyy", String.valueOf(cri.minValue));
					msg =StringUtils.replace(msg, "zzz", String.valueOf(cri.maxValue));
					parentActivity.showMessageDialog(msg);
					result =1;
					break;
				}
			}
		}
		// A missing or empty sheet also fails, even when the details passed, so two messages can
		// appear one after the other.
		if (!(rateSheet!=null && rateSheet.results.size()>0)) {
			String msg = StringUtils.getString(R.string.TEXT_TRAINING_EMPTY_DETAIL_VALUE);
			parentActivity.showMessageDialog(msg);
			result =1;
		}
		return result;
	}

	/**
	 * Send request api 648
	 * @param trainingRate
	 */
	private void submitTrainingRateReview(TrainingRate trainingRate) {
		parentActivity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainingRate", trainingRate);
		this.sendRequest(bundle, 648, ScreenNavigator.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here; every later call relies on the hosting activity being a
		// GlobalBaseActivity.
		parentActivity = (GlobalBaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The report is required; every request and the title read fields from it.
		accReport = (TrainingResultData.TrainingResultAccReport) getArguments().getSerializable("trainingResultAccReport");
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_evaluate_staff_in_date, container, false);
		View v = super.onCreateView(inflater, root, savedInstanceState);

		rateGroupSpinner = (Spinner) v.findViewById(R.id.spRateGroup);
		rateGroupSpinner.setOnItemSelectedListener(this);

		numSpinner = (Spinner) v.findViewById(R.id.spNum);
		numSpinner.setOnItemSelectedListener(this);

		saveButton = (Button) v.findViewById(R.id.btSave);
		saveButton.setOnClickListener(this);

		startDateButton = (Button) v.findViewById(R.id.btStartDate);
		startDateButton.setOnClickListener(this);
		
		endDateButton = (Button) v.findViewById(R.id.btEndDate);
		endDateButton.setOnClickListener(this);

		contentLayout = (LinearLayout) v.findViewById(R.id.llContent);
		criteriaTable = (DMSTableView) v.findViewById(R.id.tbCriteria);
		bindTable(criteriaTable, new ReviewRowView(parentActivity));
		updateTitle();
		// Dates are compared as strings, so staffTrainDate must use the same format as
		// DateUtils.getCurrentDate; a blank date also means read-only.
		if (StringUtils.isNullOrEmpty(accReport.staffTrainDate) || !DateUtils.getCurrentDate().equals(accReport.staffTrainDate)) {
			canEdit =false;
			saveButton.setEnabled(false);
		}
		// Starts the load chain: 643, then spinner selection, then 649.
		requestRateDetail();
		return v;
	}

	/**
	 * Set header
	 */
	private void updateTitle() {
		// Title reads as header text, staff name, the word for date in lower case, and the train
		// date.
		String rs = StringUtils.getString(R.string.TITLE_HEADER_TITLE_REVIEWS_NVBH_DAY) + " ";
		rs += accReport.staffName + " ";
		rs += StringUtils.getString(R.string.TEXT_DATE).toLowerCase() + " ";
		rs += accReport.staffTrainDate;
		hideHeader();
		parentActivity.saveTitle(rs);
	}

	/**
	 * Send request api 649
	 */
	private void requestRateSheet() {
		// Needs currentRate set; "num" is the 1-based attempt, e.g. the second spinner item sends
		// 2.
		parentActivity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putLong("trainingDetailId", accReport.trainingDetailId);
		bundle.putLong("trainingRateId", currentRate.trainingRateId);
		bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
		bundle.putInt("num", numSpinner.getSelectedItemPosition() + 1);
		bundle.putString("staffTrainDate", accReport.staffTrainDate);

		sendRequest(bundle, 649, ScreenNavigator.getInstance());

	}

	/**
	 * Send request api 643
	 */
	private void requestRateDetail() {
		parentActivity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putLong("trainPlanId", accReport.trainPlanId);
		bundle.putLong("trainingDetailId", accReport.trainingDetailId);
		// The rate type is always sent as 2 from this screen.
		bundle.putInt("trainingRateType", 2);
		bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
		sendRequest(bundle, 643, ScreenNavigator.getInstance());
	}
	/**
	 * Tap hop ket qua danh gia
	 */
	private List<RateResult> buildRateResults() {
		RateResult result = null;
		List<RateResult> rs =new ArrayList<RateResult>();
		// With no current rate or no details the list comes back empty, which saveReview treats as
		// no input.
		if (currentRate!=null && currentRate.rateDetails!=null && currentRate.rateDetails.size()>0) {
			for (TrainingRateDetail trainingRateDetail : currentRate.rateDetails) {
				RateDetailItem cri = trainingRateDetail.criteriaInfo;
				result = new RateResult();
				result.trainingRateId = currentRate.trainingRateId;
				result.trainingDetailId = accReport.trainingDetailId;
				result.criteriaId = cri.criteriaId;
				// Maps the criteria valueType to the result valueType: 1 becomes 2, and every
				// other value becomes 1.
				result.valueType = cri.valueType==1?2:1;
				result.value = cri.getValue();
				result.staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
				result.createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
				result.createDate = DateUtils.getCurrentDateTime();
				// A radio-based criterion yields one cloned row per radio group whose selected
				// option id is positive; groups with nothing selected add nothing.
				if (cri.radioGroups!=null) {
					for (View view: cri.radioGroups) {
						RadioGroup radioGroup = (RadioGroup) view;
						RateResult row = result.clone();
						row.optionId = cri.getSelectedOptionId(radioGroup);
						if (row.optionId>0) {
							rs.add(row);
						}
					}
				}else{
					// Other criteria add a row only when their value is non-empty.
					if (!StringUtils.isNullOrEmpty(result.value)) {
						rs.add(result);
					}
				}
			}
		}
		return rs;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		if (adapter == rateGroupSpinner) {
			// Choosing a rate switches currentRate before the reload; changing the attempt reloads
			// the sheet with the same rate.
			currentRate = rateList.get(position);
			requestRateSheet();
		}else if (adapter == numSpinner) {
			requestRateSheet();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}
	
	/**
	 * set gia tri spinner
	 */
	private void populateRateSpinner() {
		// Any language code other than "vi" counts as English.
		boolean isEng=!"vi".equalsIgnoreCase(GlobalInfo.getInstance().getCurrentLanguage().getCode())?true:false;
		int num = rateList.size();
		String[] dataName = new String[num];
		for (int i = 0, size = rateList.size(); i < size; i++) {
			TrainingRate rate = rateList.get(i);
			if (isEng) {
				// In English, three fixed rate names are replaced with localized string resources;
				// the third check is a separate if, not an else-if.
				if (("Ghé thăm đầu ngày".equalsIgnoreCase(rate.name + ""))) {
					dataName[i] = StringUtils.getString(R.string.GHETHAM_DAUNGAY); 
				}else if (("Ghé thăm trong ngày".equalsIgnoreCase(rate.name + ""))) {
					dataName[i] =  StringUtils.getString(R.string.GHETHAM_TRONGNGAY);
				}
				if(("Đánh giá cuối ngày".equalsIgnoreCase(rate.name + ""))){
					dataName[i] = StringUtils.getString(R.string.GHETHAM_CUOINGAY);  
				}
			} else {
				dataName[i] = rate.name;
			}
		}
		StringSpinnerAdapter rateSpinnerAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, dataName);
		rateGroupSpinner.setAdapter(rateSpinnerAdapter);
		// The first rate becomes current directly, so a sheet request triggered by the attempt
		// spinner already has a rate.
		if (num>0) {
			currentRate = rateList.get(0);
			rateGroupSpinner.setSelection(0);
		}
	}
}
