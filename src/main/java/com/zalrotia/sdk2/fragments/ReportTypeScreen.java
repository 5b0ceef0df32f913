/*
 * Lets the user pick a report type from an autocomplete dropdown, shows that type's questionnaire
 * units in a RecyclerView, and checks that required answers are filled. onCreateView sorts the
 * types by priority and fills the presenter's name list and name-to-type map. onResume then builds
 * the dropdown from that list and, if a stored type name is still present, restores it together
 * with the presenter's existing answers adapter. Picking a type builds a new answers adapter and
 * stores it on the presenter. Focus changes in text fields schedule a delayed scroll that keeps
 * the field visible, and isRequiredFieldError marks failing units and scrolls to the first one.
 */
package com.zalrotia.sdk2.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.activities.event.ReportAdapterTouchEvent;
import com.zalrotia.sdk2.adapters.ReportAnswersAdapter;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.report.ReportModel;
import restmodule.net.wrappers.ReportWrapper;

public class ReportTypeScreen extends Fragment {
    private static final String TAG = ReportTypeScreen.class.getSimpleName();

    private TextView tvHint;
    private AutoCompleteTextView autoCompleteTextView;

    /**
     * Both rects are reused by every scroll check, so they are overwritten on each call and hold
     * no state between calls.
     */
    private final Rect rectRecyclerView = new Rect();
    private final Rect rectEditText = new Rect();
    private final Handler editTextHandler = new Handler();

    private RecyclerView recyclerView;
    private ReportPresenter presenter;

    /**
     * The selected type, type lists and answers adapter all live on the presenter from
     * ReportPresenter.getInstance(), not on this fragment.
     */
    public ReportTypeScreen() {
        presenter = ReportPresenter.getInstance();
    }

    /**
     * Position indexes into the dropdown's current, possibly filtered, items, so the name is read
     * from the dropdown's adapter.
     */
    private void onTypeSelected(List typesNamesList, AdapterView<?> parent, View view, int position, long id) {
        tvHint.setVisibility(View.GONE);
        presenter.selectedTypeName = (String) autoCompleteTextView.getAdapter().getItem(position);      // Save selected type in presenter
        // The presenter looks up units from selectedTypeName, so the name must be stored before
        // this call; a null result hides the list in makeQuestionAdapter.
        List<ReportModel.Questionary.QuestionnaireUnit> questionnaires = presenter.getUnitsByTypeName();
        makeQuestionAdapter(questionnaires);
    }

    /**
     * Scrolls only when the field's bottom edge lies below the recycler's visible bottom. Example:
     * recycler bottom 1200, field top 1150, height 100 gives deltaY -50, so the list scrolls up by
     * 50 pixels; a positive deltaY leaves it unchanged.
     */
    private void scrollFieldIntoView(EditText editText) {
        recyclerView.getGlobalVisibleRect(rectRecyclerView);

        final int height = editText.getMeasuredHeight();
        editText.getGlobalVisibleRect(rectEditText);

        int deltaY = rectRecyclerView.bottom - (rectEditText.top + height);
        if (deltaY < 0) {
            recyclerView.smoothScrollBy(0, Math.abs(deltaY));
        }
    }

    private void scheduleFieldScroll(EditText editText, boolean hasFocus, int requestId) {
        // Removing every pending callback first means quick focus changes collapse into one
        // scroll, for the field that reported last, 500 ms after its event.
        editTextHandler.removeCallbacksAndMessages(null);
        editTextHandler.postDelayed(() -> {
            scrollFieldIntoView(editText);
        }, 500);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void makeDropdownAdapter(Context context) {
        // typesNamesList is filled in onCreateView, so this runs only once the view has been
        // created.
        if (null != presenter && null != presenter.typesNamesList) {
            List typesNamesList = presenter.typesNamesList;
            String selectedTypeName = presenter.selectedTypeName;

            // Drop the stored type name if it is not in the current list of types
            if (!typesNamesList.contains(selectedTypeName)) {
                selectedTypeName = null;
            }

            // toArray fills the array sized to the list, so the adapter gets exactly one entry per
            // type name.
            String[] typesNamesArray = new String[typesNamesList.size()];
            typesNamesArray = (String[]) typesNamesList.toArray(typesNamesArray);
            final ArrayAdapter<String> dropdownAdapter = new ArrayAdapter<>(context, R.layout.item_reports_dropdown_menu, R.id.tvTitle, typesNamesArray);

            if (selectedTypeName != null) {
                for (int i = 0; i < presenter.typesNamesList.size(); i++) {
                    if (presenter.typesNamesList.get(i).equals(selectedTypeName)) {
                        // The second call passes filter false, so restoring the name does not run
                        // the dropdown's filtering on it.
                        autoCompleteTextView.setText("", true);
                        autoCompleteTextView.setText(selectedTypeName, false);
                        presenter.selectedTypeName = presenter.typesNamesList.get(i);

                        // Generate question's RecyclerView
                        recyclerView.setVisibility(View.VISIBLE);
                        tvHint.setVisibility(View.GONE);

                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

                        // Reuse the presenter's adapter, which already holds the user's answers
                        recyclerView.setAdapter(presenter.answersAdapter);
                    }
                }
            }

            // The adapter and item listener are set on every call, whether or not a stored
            // selection was restored.
            autoCompleteTextView.setAdapter(dropdownAdapter);
            autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> onTypeSelected(typesNamesList, parent, view, position, id));
        }
    }

    /**
     * A null unit list hides the questions; otherwise a new adapter replaces the presenter's one,
     * so answers given under an earlier type are no longer shown.
     */
    private void makeQuestionAdapter(List<ReportModel.Questionary.QuestionnaireUnit> questionnaires) {
        if (null == questionnaires) {
            recyclerView.setVisibility(View.GONE);
            return;
        }

        presenter.answersAdapter = new ReportAnswersAdapter(questionnaires, optionActivatedListener(), textFieldFocusListener());
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(presenter.answersAdapter);
    }

    private ReportAnswersAdapter.OnOptionActivated optionActivatedListener() {
        return new ReportAnswersAdapter.OnOptionActivated() {
            @Override
            public void onUnitOptionActivated(int position, boolean visible) {
                // Jumps to the top and then to the activated unit, then rebinds every row so units
                // shown or hidden by the option change are redrawn.
                recyclerView.scrollToPosition(0);
                recyclerView.scrollToPosition(position);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
    }

    private ReportAnswersAdapter.OnTextFieldFocusListener textFieldFocusListener() {
        return (EditText editText, boolean hasFocus, int requestId) -> scheduleFieldScroll(editText, hasFocus, requestId);
    }

    /**
     * @return ArrayList of ReportAnswers entity
     */
    public ArrayList<ReportWrapper.ReportAnswers> getAnswers() {
        if ((presenter.selectedTypeName != null) && (presenter.answersAdapter != null)) {
            return (ArrayList<ReportWrapper.ReportAnswers>) presenter.answersAdapter.getAnswers();
        } else {
            return null;
        }
    }

    /**
     * Returns true when any required, active unit lacks an answer, passes the failing unit ids to
     * the adapter and scrolls to the first failing unit. It reads presenter.answersAdapter
     * directly, so a type must have been chosen first.
     */
    public boolean isRequiredFieldError() {
        boolean myError;
        boolean isError = false;
        Map<Integer, Boolean> unitIdErrorMap = new HashMap<>();

        List<ReportModel.Questionary.QuestionnaireUnit> myUnits = presenter.answersAdapter.getQuestionsWithAnswers();

        // Collects the ids of every selected option on question units; a child unit is validated
        // only if one of its parent option ids is in this list.
        List<Integer> myUnitParentOptIdSelected = new ArrayList<>();
        for (ReportModel.Questionary.QuestionnaireUnit unit: myUnits) {
            if ((unit.isQuestion()) && (unit.hasSelectedOption())) {
                for (ReportModel.Options mOpt: unit.options) {
                    if (mOpt.isSelected) {
                        myUnitParentOptIdSelected.add(mOpt.optionId);
                    }
                }
            }
        }

        // -1 means no failing unit has been found yet.
        int errorPosition = -1;

        // myError is never reset inside the loop, so once a unit fails the position check below
        // has already run for that first unit and later units keep the first position.
        myError = false;

        // Only not required units are skipped
        for (ReportModel.Questionary.QuestionnaireUnit unit: myUnits) {
            if (!unit.isRequired) {
                continue;
            }

            /**
             * Parent-Child Questions
             */
            // Child Field
            if (unit.isChild()) {
                // Example: parentOptionsIds [4, 7] with selected ids [7] clears the skip flag, so
                // the child is validated; with selected ids [2] it is skipped.
                boolean shouldSkipThisChild = true;
                List<Integer> myUnitParentOptionsIds = unit.parentOptionsIds;
                for (int j : myUnitParentOptionsIds) {
                    if (myUnitParentOptIdSelected.contains(j)) {
                        shouldSkipThisChild = false;
                    }
                }

                // Skip validation of a child whose parent options are all unselected
                if (shouldSkipThisChild) {
                    continue;
                }
            }

            /**
             * Validate INPUT Field
             */
            String textValue = "";
            // Content is trimmed, so an answer of only spaces counts as empty for both text units
            // and Other options.
            if (null != unit.answer) {
                ReportWrapper.ReportAnswers answer = unit.answer;
                if (null != answer.content) {
                    textValue = answer.content.trim();
                }
            }

            // Validate input via TextView
            if ((unit.isText()) && (TextUtils.isEmpty(textValue))) {
                unitIdErrorMap.put(unit.unitId, true);
                isError = true;
                myError = true;
            }

            /**
             * Validate Checkbox and Dropdown
             */
            if (unit.isCheckbox() || unit.isDropdown()) {
                // The flag is overwritten for each selected option in sorted order, so the last
                // selected option decides. Example: a selected regular option followed by a
                // selected Other with empty text leaves the flag false and the unit fails.
                List<ReportModel.Options> optionsList = unit.getOptionsSortedWithOther();
                boolean isAnyOptionChecked = false;

                for (ReportModel.Options op : optionsList) {
                    if (op.isSelected) {
                        if (!op.isOther) {
                            isAnyOptionChecked = true;
                        }

                        // An Other option counts only when its input text is filled
                        if (op.isOther) {
                            if (!TextUtils.isEmpty(textValue)) {
                                isAnyOptionChecked = true;
                            } else {
                                // Other option without text: only the options after it are counted
                                isAnyOptionChecked = false;
                            }
                        }
                    }
                }

                // No valid option is selected
                if (!isAnyOptionChecked) {
                    unitIdErrorMap.put(unit.unitId, true);
                    isError = true;
                    myError = true;
                }
            }

            // Records the adapter position of the first unit that fails, used for the scroll
            // below.
            if (myError && errorPosition == -1) {
                errorPosition = presenter.answersAdapter.getUnitPosition(unit);
            }
        }

        // A new map is built on each call, so it holds only the units failing this time.
        presenter.answersAdapter.setUnitsWithError(unitIdErrorMap);

        if (isError && errorPosition != -1) {
            recyclerView.smoothScrollToPosition(errorPosition);
        }

        return isError;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_type_screen, container, false);

        recyclerView = fragmentView.findViewById(R.id.recyclerView);

        // Get the root view
        View rootViewTypeScreen = fragmentView.findViewById(R.id.rootViewTypeScreen);

        tvHint = fragmentView.findViewById(R.id.tvHint);
        tvHint.setVisibility(View.VISIBLE);

        autoCompleteTextView = fragmentView.findViewById(R.id.autoCompleteTextView);
        autoCompleteTextView.setDropDownBackgroundDrawable(null);

        /**
         * Store list of report types to spinner
         */
        presenter.typesHashMap = new HashMap<>();
        // Both collections are recreated each time the view is created and then refilled from
        // reportSettings; without settings they stay empty and the dropdown has no items.
        presenter.typesNamesList = new ArrayList<>();

        /**
         * Sort the list of type of Questionary by ascending priority (via Comparator)
         * and fill the presenter's type names and types map
         */
        if (presenter.reportSettings != null && presenter.reportSettings.getTypeList() != null) {
            // Sorts by ascending priority, in place on the settings' list. Example: priorities 3,
            // 1, 2 become 1, 2, 3, and the dropdown lists names in that order.
            Comparator<ReportModel.Questionary.Type> typeComparator = (o1, o2) -> o1.priority - o2.priority;
            Collections.sort(presenter.reportSettings.getTypeList(), typeComparator);

            for (ReportModel.Questionary.Type type: presenter.reportSettings.getTypeList()) {
                presenter.typesNamesList.add(type.typeName);
                presenter.typesHashMap.put(type.typeName, type);
            }
        }

        // Any touch on the root posts a ReportAdapterTouchEvent; returning false leaves the touch
        // unconsumed so other handlers still receive it.
        rootViewTypeScreen.setOnTouchListener((v, event) -> {
            EventBus.getDefault().post(new ReportAdapterTouchEvent());
            return false;
        });

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Post report update event
        EventBus.getDefault().post(new EventReportUpdate());

        // Building the dropdown here rather than in onCreateView means a stored selection and its
        // answers are restored each time the fragment resumes.
        makeDropdownAdapter(getContext());
    }
}
