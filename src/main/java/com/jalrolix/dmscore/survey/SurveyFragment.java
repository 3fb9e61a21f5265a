/*
 * Lets the user fill in survey answers for the customer passed in the fragment arguments. Building
 * the views loads the survey list with request 664, or reuses a cached list, and fills the
 * spinner. Each selection loads that survey's current and saved question lists with request 666,
 * and renderQuestions lays them out two per row. Saving runs a tap debounce, a required-answer
 * check and a confirm dialog before dispatching request 667. Changing survey with unsaved edits
 * goes through a confirm dialog whose codes 3 and 4 either apply pendingIndex or restore the old
 * selection. Broadcast 169 reloads the list and forces the answers to reload even for an unchanged
 * selection.
 */
package com.jalrolix.dmscore.survey;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.util.SparseArray;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.StaffDetail;
import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.SurveyAnswer;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.List;

public class SurveyFragment extends BaseFragment implements OnItemSelectedListener {
	/**
	 * createQuestionView maps 1 and 2 to choice views, 4 to a number view and literal 5 to a date
	 * view. 0, 3 and any other type become a text view.
	 */
	private static final int QUESTION_TYPE_TEXT = 0;
	private static final int QUESTION_TYPE_CHOICE = 1;
	private static final int QUESTION_TYPE_MULTI = 2;
	private static final int QUESTION_TYPE_RATING = 3;
	private static final int QUESTION_TYPE_DATE = 4;
	/**
	 * elapsedRealtime of the last save tap that passed the one-second debounce in confirmSave.
	 */
	private long lastClickTime = 0;
	private CustomerListItem customerItem = null;
	private TextView lastSaveView = null;
	private Spinner surveySpinner = null;

	/**
	 * Stays null until the first 664 reply, and a non-null list lets loadSurveys refill the
	 * spinner without a request.
	 */
	private List<StaffDetail> surveys = null;
	/**
	 * Both start at -1. selectedSurveyIndex is the spinner position whose answers are loaded, and
	 * pendingIndex holds the requested position while the switch dialog is open.
	 */
	private int selectedSurveyIndex = -1;
	private int pendingIndex = -1;
	/**
	 * Lets populateSurveySpinner find the same survey by id after the list is reloaded.
	 */
	private StaffDetail selectedSurvey = null;
	private List<SurveyQuestion> questions = null;

	/**
	 * Key 1 of the 666 reply, matched by position against questions (key 0) to detect unsaved
	 * edits.
	 */
	private List<SurveyQuestion> savedQuestions = null;
	private LinearLayout questionLayout = null;

	/**
	 * Set by broadcast 169 so onItemSelected reloads answers even when the index is unchanged, and
	 * cleared by renderQuestions once the reload is drawn.
	 */
	private boolean forceRefresh = false;
	
	/**
	 * Goes through navigate with request 629 instead of sendRequest. It is reached when the survey
	 * list comes back empty or after the continue dialog is accepted.
	 */
	private void requestCustomerDetail() {
		ThreadState data = new ThreadState();
		data.listener = this;

		Bundle args = new Bundle();
		args.putSerializable("CustomerListItem", customerItem);
		data.data = args;

		data.requestCode = 629;
		ActionNavigator.getInstance().navigate(data);
	}

	private void loadSurveys() {
		if (surveys == null) {
			requestSurveyList();
		} else {
			populateSurveySpinner();
		}
	}

	/**
	 * Each view is fetched through ViewAccessController with its action code. Save and Continue
	 * both report to onClick in this class.
	 */
	private void bindViews(View view) {
		surveySpinner = (Spinner)ViewAccessController.getInstance().setupView(view, R.id.spSurvey, ActionCode.NVBH_BANHANG_SURVEY_SPINNER_SURVEY);
		ViewAccessController.getInstance().bindSpinnerSelection(surveySpinner, this);

		loadSurveys();

		lastSaveView = (TextView)ViewAccessController.getInstance().setupView(view, R.id.tvLastSaveDate, ActionCode.NVBH_BANHANG_SURVEY_TEXTVIEW_LAST_SAVE_DATE);

		questionLayout = (LinearLayout)ViewAccessController.getInstance().setupView(view, R.id.layoutQuestion, ActionCode.NVBH_BANHANG_SURVEY_LAYOUT_QUESTION);

		View btSave = ViewAccessController.getInstance().setupView(view, R.id.btSave, ActionCode.NVBH_BANHANG_SURVEY_BUTTON_SAVE);
		btSave.setOnClickListener(this);

		View btContinue = ViewAccessController.getInstance().setupView(view, R.id.btContinue, ActionCode.NVBH_BANHANG_SURVEY_BUTTON_CONTINUE);
		btContinue.setOnClickListener(this);
	}

	/**
	 * Compares answers in order, treating null and empty as equal and ignoring case. For example,
	 * null against "" and "Yes" against "yes" both count as unchanged. It returns true at the
	 * first difference, and false when questions is null or empty. savedQuestions must have at
	 * least as many entries as questions.
	 */
	private boolean hasAnswerChanged() {
		boolean hasAnswer = false;
		if (questions != null && questions.size() > 0) {
			int i = 0;
			for (SurveyQuestion question : questions) {
				SurveyQuestion oldQuestion = savedQuestions.get(i);
				String q = StringUtils.isNullOrEmpty(question.answer.value) ? "" : question.answer.value;
				String old = StringUtils.isNullOrEmpty(oldQuestion.answer.value) ? "" : oldQuestion.answer.value;
				if (!q.equalsIgnoreCase(old)) {
					return true;
				}

				i++;
			}
		}

		return hasAnswer;
	}

	public static SurveyFragment newInstance(Bundle args) {
		SurveyFragment fragment = new SurveyFragment();
		fragment.setArguments(args);
		return fragment;
    }

	/**
	 * Builds one row per pair of questions. For 5 questions the trace is: i=0 puts q0 and q1 and
	 * sets index 1, i=1 is skipped, i=2 puts q2 and q3 and sets index 3, i=3 is skipped, and i=4
	 * puts q4 alone because index 5 is not below 5. That gives 3 rows.
	 */
	private void renderQuestions() {
		questionLayout.removeAllViews();
		if (questions == null) {
			activity.dismissAllDialogs();
			return;
		}
		int size = questions.size();
		// questions are laid out two per row; index marks the one already placed on the right
		int index = 1;
		for (int i = 0; i < size; i++)  {
			if (i == index)
				continue;
			TwoQuestionLayout layout = new TwoQuestionLayout(activity);
			layout.setLeftView(createQuestionView(questions.get(i)));
			index = i + 1;
			if (index < size) {
				layout.setRightView(createQuestionView(questions.get(index)));
			}
			questionLayout.addView(layout);
		}
		forceRefresh = false;
		activity.dismissAllDialogs();
	}

	/**
	 * Finds the previously chosen survey by id so a reloaded list reselects it. When no survey was
	 * chosen, or the index is 0 or -1, position 0 is selected. Setting the selection is what leads
	 * to onItemSelected and the answer load.
	 */
	private void populateSurveySpinner() {
		int length = surveys.size();
		String[] items = new String[length];
		for (int i = 0; i < length; i++) {
			StaffDetail survey = surveys.get(i);
			items[i] = survey.name;
			if (selectedSurvey != null) {
				if (selectedSurvey.id == survey.id) {
					selectedSurveyIndex = i;
				}
			}
		}
		activity.dismissAllDialogs();

		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
		surveySpinner.setAdapter(adapter);
		if (selectedSurveyIndex <= 0) {
			surveySpinner.setSelection(0);
		} else {
			surveySpinner.setSelection(selectedSurveyIndex);
		}
	}

	/**
	 * Writes the customer version (type 0) straight into the survey object in the list and fills a
	 * separate answer version (type 1). It then sends the edited questions with request 667
	 * through dispatch, with showLoading set.
	 */
	private void saveSurvey() {
		activity.showProgressDialog(getString(R.string.loading), false);

		SurveyAnswer saveParams = new SurveyAnswer();

		StaffDetail survey = surveys.get(selectedSurveyIndex);
		saveParams.survey = survey;
		survey.customerVersion.customerId = customerItem.customer.customerId;
		survey.customerVersion.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
		survey.customerVersion.versionType = 0;
		survey.customerVersion.createDate = DateUtils.getCurrentDateTime();
		survey.customerVersion.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();

		saveParams.answerVersion.surveyId = saveParams.survey.id;
		saveParams.answerVersion.customerId = customerItem.customer.customerId;
		saveParams.answerVersion.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
		saveParams.answerVersion.saveDate = DateUtils.getCurrentDateTime();
		saveParams.answerVersion.versionType = 1;
		saveParams.answerVersion.updateDate = DateUtils.getCurrentDateTime();
		saveParams.answerVersion.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();

		saveParams.questions = questions;

		ThreadState state = new ThreadState();
		state.data = saveParams;
		state.listener = this;
		state.requestCode = 667;
		state.showLoading = true;

		ActionNavigator.getInstance().dispatch(state);
	}

	/**
	 * Rejects a tap within 1000 ms of the last accepted one. For example, taps at 5000 and 5600 ms
	 * are 600 apart, so the second is refused, and because refused taps do not move lastClickTime,
	 * the window does not stretch. Agree returns code 2, which leads to saveSurvey, and deny
	 * returns 0, which does nothing.
	 */
	private void confirmSave() {
		long current = SystemClock.elapsedRealtime();
		if ((current - lastClickTime) < 1000) {
			activity.showErrorMessage(getString(R.string.TEXT_MULTI_TASK));
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();
		String error = validateAnswers();
		if (!StringUtils.isNullOrEmpty(error)) {
			activity.showMessageDialog(error);
			return;
		}

		DialogUtils.showConfirmDialog(this, activity, getString(R.string.TEXT_SURVEY_CONFIRM_SAVE_ANSWER, surveys.get(selectedSurveyIndex).name, customerItem.customer.getCustomerName()), StringUtils.getString(R.string.TEXT_AGREE), 2, StringUtils.getString(R.string.TEXT_DENY), 0, null);
	}

	/**
	 * Returns a message naming the seq of the first required question with a null or empty answer,
	 * or null when every required one is answered.
	 */
	private String validateAnswers() {
		String message = null;
		for (SurveyQuestion question : questions) {
			if (question.required) {
				if (StringUtils.isNullOrEmpty(question.answer.value)) {
					message = getString(R.string.TEXT_SURVEY_QUESTION_NO_ANSWER, question.seq);
					break;
				}
			}
		}
		return message;
	}

	/**
	 * Each type builds a SurveyQuestionView that binds its own question and is returned cast to
	 * View.
	 */
	private View createQuestionView(SurveyQuestion question) {
		SurveyQuestionView view = null;
		switch (question.questionType) {
			case SurveyFragment.QUESTION_TYPE_TEXT:
				TextQuestionView textView = new TextQuestionView(activity);
				view = textView;
				break;
			case 5:
				DateQuestionView dateQuestionView = new DateQuestionView(activity);
				view = dateQuestionView;
				break;
			case QUESTION_TYPE_CHOICE:
				SingleChoiceQuestionView singleChoiceQuestionView = new SingleChoiceQuestionView(activity);
				view = singleChoiceQuestionView;
				break;
			case QUESTION_TYPE_MULTI:
				MultiChoiceQuestionView multiChoiceQuestionView = new MultiChoiceQuestionView(activity);
				view = multiChoiceQuestionView;
				break;
			case QUESTION_TYPE_RATING:
				textView = new TextQuestionView(activity);
				view = textView;
				break;
			case QUESTION_TYPE_DATE:
				NumberQuestionView numberQuestionView = new NumberQuestionView(activity);
				view = numberQuestionView;
				break;
			default:
				textView = new TextQuestionView(activity);
				view = textView;
				break;
		}
		view.bindQuestion(question);
		return (View) view;
	}

	/**
	 * Request 664 carries staff, shop, customer id and channel type as strings. The progress shown
	 * here is cleared by populateSurveySpinner or by the failure handler.
	 */
	private void requestSurveyList() {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		data.putString("cusID", customerItem.customer.getCustomerIdAsString());
		data.putString("cusTypeID", "" + customerItem.customer.getChannelTypeId());
		sendRequest(data, 664, ActionNavigator.getInstance());
	}

	/**
	 * The last-saved label is cleared first and refilled only when the customer version has a save
	 * date, converted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy.
	 */
	private void loadSurveyAnswers(int index) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		StaffDetail survey = surveys.get(index);
		lastSaveView.setText("");
		if (!StringUtils.isNullOrEmpty(survey.customerVersion.saveDate)) {
			lastSaveView.setText(getString(R.string.TEXT_SURVEY_LAST_SAVED, DateUtils.convertDateFormat(survey.customerVersion.saveDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy")));
		}

		Bundle data = new Bundle();
		data.putString("INTENT_SURVEY_ID", "" + survey.id);
		data.putString("INTENT_SURVEY_CUSTOMER_VERSION_ID", "" + survey.customerVersion.id);
		sendRequest(data, 666, ActionNavigator.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		activity.dismissAllDialogs();
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState requestInfo = response.getRequest();
		switch (requestInfo.requestCode) {
		case 664:
			surveys = (List<StaffDetail>) response.getData();
			if (surveys.size() > 0) {
				populateSurveySpinner();
			} else {
				requestCustomerDetail();
			}
			break;
		case 666:
			SparseArray questionLists = (SparseArray) response.getData();
			questions = (List<SurveyQuestion>) questionLists.get(0);
			savedQuestions = (List<SurveyQuestion>) questionLists.get(1);
			renderQuestions();
			break;
		case 667:
			activity.dismissAllDialogs();
			activity.showMessageDialog(response.getMessage());
			break;

		default:
			super.handleResponseData(response);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		switch (code) {
			case 169:
				forceRefresh = true;
				requestSurveyList();
				break;
			default:
				super.onBroadcastReceived(code, data);
				break;
		}
	}

	@Override
    public void onItemAction(int action, View viewClicked, Object data) {
        switch (action) {
        case 0:
            break;
        case 1:
			activity.appendStepLog("6", "Khao sat", false);
            requestCustomerDetail();
            break;
        case 2:
			saveSurvey();
            break;
		case 3:
			loadSurveyAnswers(pendingIndex);
			selectedSurveyIndex = pendingIndex;
			selectedSurvey = surveys.get(selectedSurveyIndex);
			break;
		case 4:
			surveySpinner.setSelection(selectedSurveyIndex);
        	break;
        default:
            super.onItemAction(action, viewClicked, data);
            break;
        }
    }

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btContinue:
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_SAVE_VOTE_KEYSHOP), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null);
			break;
		case R.id.btSave:
			confirmSave();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		customerItem = (CustomerListItem) args.getSerializable("CustomerListItem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.layout_survey_info_view, container, false);
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_BANHANG_SURVEY);
		View view = super.onCreateView(inflater, parent, savedInstanceState);
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TITLE_SURVEY_PROGRAM));
		activity.highlightStep("6");
		activity.updateMenuVisibility();
		bindViews(view);
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
		// Switching to another survey with unsaved changes asks for confirmation first. The dialog
		// message names the current survey, so selectedSurveyIndex must still be valid at that point.
		boolean changed = hasAnswerChanged();
		if (selectedSurveyIndex != index && changed) {
			pendingIndex = index;
			DialogUtils.showConfirmDialog(this, activity, getString(R.string.TEXT_SURVEY_CONFIRM_CHOOSE, surveys.get(selectedSurveyIndex).name), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 3, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 4, null);
		} else {
			// The first selection has selectedSurveyIndex -1 and no questions, so it takes this
			// branch and loads. A repeat of the current index loads only when forceRefresh is set.
			if (selectedSurveyIndex != index || forceRefresh) {
				loadSurveyAnswers(index);
				selectedSurveyIndex = index;
				selectedSurvey = surveys.get(selectedSurveyIndex);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
}
