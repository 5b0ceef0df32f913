/*
 * Shows a questionnaire as a scrolling list where each row is a heading, a free-text question, a
 * dropdown or a checkbox group, and keeps each question unit's answer and option selections
 * current as the user edits. The constructor sorts units by priority, resets answers and
 * selections, indexes the options of question units into the shared options map, and appends a
 * trailing heading row. Each bind recomputes a unit's visibility from that map, so a selection
 * change followed by notifyDataSetChanged shows or hides dependent child units and resets hidden
 * ones. Required-field errors come from a caller-supplied map, and prepareAnswersForServer turns
 * the current state into answer objects.
 */
package com.zalrotia.sdk2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.ReportAdapterTouchEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.report.ReportModel;
import restmodule.net.wrappers.ReportWrapper;

public class ReportAnswersAdapter extends RecyclerView.Adapter<ReportAnswersAdapter.ViewHolder> {

    private static final String TAG = "ReportAnswersAdapter";

    /**
     * Sorted in place, so the caller's own list is reordered and also grows by the trailing
     * heading unit; row positions are indexes into this list.
     */
    private final List<ReportModel.Questionary.QuestionnaireUnit> units;

    /**
     * Options of every question unit keyed by optionId; a later option with the same id replaces
     * an earlier one. Handed to updateShowing so each unit can be evaluated against the current
     * selections.
     */
    @SuppressLint("UseSparseArrays")
    public final Map<Integer, ReportModel.Options> options = new HashMap<>();

    private OnOptionActivated listener;
    private OnTextFieldFocusListener textFieldFocusListener;
    /**
     * Held by reference, not copied: clearUnitWithError writes false into this same map, so the
     * caller sees errors cleared as the user answers. While null, no row shows an error.
     */
    private Map<Integer, Boolean> unitsWithError;

    @SuppressLint("UseSparseArrays")
    public ReportAnswersAdapter(
        @NonNull List<ReportModel.Questionary.QuestionnaireUnit> units,
        @Nullable OnOptionActivated listener,
        @Nullable OnTextFieldFocusListener textFieldFocusListener) {

        this.units = units;
        this.listener = listener;
        this.textFieldFocusListener = textFieldFocusListener;

        // Ascending priority order.
        Collections.sort(units, (unit1, o2) -> unit1.priority - o2.priority);

        for (ReportModel.Questionary.QuestionnaireUnit unit : units) {
            // Answer and options specifics
            if (unit.isQuestion()) {
                // Every question starts with an empty answer carrying its own unit id, and with no
                // options selected.
                unit.answer = new ReportWrapper.ReportAnswers(unit.unitId, null);
                unit.dismissAllSelectedOptions();

                if (unit.isOptionsExist())
                    for (ReportModel.Options options : unit.options) {
                        this.options.put(options.optionId, options);
                    }
            }
        }

        // Trailing empty heading unit at the end of the list
        ReportModel.Questionary.QuestionnaireUnit unit = new ReportModel.Questionary.QuestionnaireUnit();
        // Added after sorting, so it is always the last row; onBindViewHolder shows the dummy view
        // only on that last position.
        unit.unitId = Integer.MAX_VALUE;
        unit.priority = Integer.MAX_VALUE;
        unit.unitType = "Heading";
        this.units.add(unit);
    }

    @NonNull
    public List<ReportModel.Questionary.QuestionnaireUnit> getAll() {
        // A copy, so callers can't reorder or resize the adapter's list; the unit objects
        // themselves are shared.
        return new ArrayList<>(units);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    private ReportModel.Questionary.QuestionnaireUnit getItem(int position) {
        return units.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_report_answer_adapter, parent, false);
        return new ViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReportModel.Questionary.QuestionnaireUnit unit = units.get(position);

        // Holders are recycled, so every view is reset to hidden or default first, and the
        // branches below re-show only what this unit needs.
        holder.tvHeading.setVisibility(View.GONE);
        holder.llQuestion.setVisibility(View.GONE);
        holder.etQuestion.setVisibility(View.GONE);
        holder.optionsRecyclerView.setVisibility(View.GONE);
        holder.etQuestion.setBackground(holder.getContext().getDrawable(R.drawable.dropdown_background));
        holder.tvRequired.setVisibility(View.GONE);
        holder.dropdownRoot.setVisibility(View.GONE);
        holder.exposedDropdown.setText("", false);
        // Only the final row, the trailing heading unit, shows the dummy view.
        holder.dummy.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        // Recomputed against the current option selections before deciding what to show.
        unit.updateShowing(options);

        // A hidden child row keeps every view gone, and its content and selected options are reset
        // before returning.
        if (unit.isChild() && !unit.isShowing()) {
            // Clear disappearing unit content
            unit.clearContent();
            unit.dismissAllSelectedOptions();
            return;
        }

        if (unit.isHeading()) {
            holder.tvHeading.setVisibility(View.VISIBLE);
            holder.tvHeading.setText(unit.unitName);
            return;
        }

        // Defaults to empty so setText and the length check below never see null.
        String content = "";
        if (unit.answer.content != null) {
            content = unit.getAnswerContentWithoutOptionsText();
        }

        holder.etQuestion.setText(content);
        // Empty content puts the cursor at 0; otherwise it goes to content.length() - 1, so "abc"
        // gives 2.
        holder.etQuestion.setSelection(TextUtils.isEmpty(content) ? 0 : content.length() - 1);

        if (holder.getItemViewType() == 1 && TextUtils.isEmpty(content.replaceAll("\\s", "").trim())) {
            holder.etQuestion.setVisibility(View.GONE);
        }

        // The free-text field is shown only while an "other" option is selected; a required title
        // gets " *" appended.
        if (unit.isCheckbox()) {
            holder.llQuestion.setVisibility(View.VISIBLE);
            holder.tvQuestionTitle.setText(unit.isRequired ? unit.unitName + " *" : unit.unitName);
            holder.etQuestion.setVisibility(unit.hasSelectedOtherOption() ? View.VISIBLE : View.GONE);

            holder.optionsRecyclerView.setVisibility(View.VISIBLE);
            // A new option adapter is built on every bind, capturing this row position for the
            // selection callback.
            holder.optionsRecyclerView.setAdapter(makeCheckBoxAdapter(unit, position));
        }

        if (unit.isDropdown()) {
            holder.llQuestion.setVisibility(View.VISIBLE);
            holder.tvQuestionTitle.setText(unit.isRequired ? unit.unitName + " *" : unit.unitName);
            holder.dropdownRoot.setVisibility(View.VISIBLE);
            holder.etQuestion.setVisibility(View.GONE);
            holder.tvHint.setVisibility(View.VISIBLE);

            // The dropdown lists option names, and onDropdownItemSelected maps the picked name
            // back to the unit's options.
            String[] options = unit.getOptionsAsString();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                holder.getContext(), R.layout.item_reports_dropdown_menu, R.id.tvTitle, options);
            holder.exposedDropdown.setAdapter(adapter);

            ReportModel.Options selectedOption = unit.getFirstSelectedOption();
            // With a selection present the hint is replaced by the chosen name; passing false to
            // setText keeps the dropdown from filtering its list.
            if (selectedOption != null) {
                holder.tvHint.setVisibility(View.GONE);
                holder.exposedDropdown.setText(selectedOption.optionName, false);
                holder.etQuestion.setVisibility(unit.hasSelectedOtherOption() ? View.VISIBLE : View.GONE);
            }

            holder.exposedDropdown.setOnItemClickListener((adapterView, view, i, l) -> {
                onDropdownItemSelected(holder, options, unit, adapterView, view, i, l);
            });

            // A dropdown with an "other" option selected and typed text counts as answered, so its
            // error flag is cleared before the error styling below is applied.
            if (unit.hasSelectedOtherOption() && !TextUtils.isEmpty(unit.answer.content))
                clearUnitWithError(unit);
        }

        if (unit.isText()) {
            holder.llQuestion.setVisibility(View.VISIBLE);
            holder.etQuestion.setVisibility(View.VISIBLE);
            holder.tvQuestionTitle.setText(unit.isRequired ? unit.unitName + " *" : unit.unitName);
        }

        // Applied after the type branches so error styling overrides the default backgrounds set
        // above.
        boolean isRequiredError = isRequiredError(unit);
        holder.setRequiredError(isRequiredError, unit);
    }

    /**
     * True only when the map exists and holds true for the unit's id; a missing key or a null
     * value means no error.
     */
    private boolean isRequiredError(ReportModel.Questionary.QuestionnaireUnit unit) {
        return
            unitsWithError != null &&
                unitsWithError.containsKey(unit.unitId) &&
                unitsWithError.get(unit.unitId) != null &&
                unitsWithError.get(unit.unitId);
    }

    /**
     * Returns the units' own answer objects for every question unit, visible or not, without
     * rebuilding option answers from selections as prepareAnswersForServer does.
     */
    @NonNull
    public List<ReportWrapper.ReportAnswers> getAnswers() {
        List<ReportWrapper.ReportAnswers> answers = new ArrayList<>();

        for (ReportModel.Questionary.QuestionnaireUnit unit : getQuestionsWithAnswers()) {
            if (unit.answer != null) {
                answers.add(unit.answer);
            }
        }

        return answers;
    }

    @NonNull
    public List<ReportModel.Questionary.QuestionnaireUnit> getQuestionsWithAnswers() {
        List<ReportModel.Questionary.QuestionnaireUnit> questionWithAnswers = new ArrayList<>();

        for (ReportModel.Questionary.QuestionnaireUnit unit : units) {
            if (unit.isQuestion()) {
                questionWithAnswers.add(unit);
            }
        }

        return questionWithAnswers;
    }

    @NonNull
    public List<ReportModel.Questionary.QuestionnaireUnit> getOnlyVisibleUnits() {
        List<ReportModel.Questionary.QuestionnaireUnit> showingUnit = new ArrayList<>();

        for (ReportModel.Questionary.QuestionnaireUnit unit : getAll()) {
            unit.updateShowing(options);

            if (unit.isShowing())
                showingUnit.add(unit);
        }

        return showingUnit;
    }

    /**
     * Matches by unitId rather than by reference; returns -1 for null or when no row has that id.
     */
    public int getUnitPosition(ReportModel.Questionary.QuestionnaireUnit unit) {
        if (unit == null)
            return -1;

        for (int i = 0; i < this.units.size(); i++) {
            if (this.units.get(i).unitId == unit.unitId)
                return i;
        }

        return -1;
    }

    /**
     * Works in two passes: the first collects the ids of all selected options across question
     * units, the second emits at most one answer per question unit.
     */
    public ArrayList<ReportWrapper.ReportAnswers> prepareAnswersForServer() {
        List<ReportModel.Questionary.QuestionnaireUnit> units =
            getQuestionsWithAnswers();
        ArrayList<ReportWrapper.ReportAnswers> answers =
            new ArrayList<>();
        List<Integer> selectedOptionsIds = new ArrayList<>();

        for (ReportModel.Questionary.QuestionnaireUnit unit : units)
            if (unit.isQuestion() && unit.hasSelectedOption())
                for (ReportModel.Options options : unit.options) {
                    if (options.isSelected)
                        selectedOptionsIds.add(options.optionId);
                }

        for (ReportModel.Questionary.QuestionnaireUnit unit : units) {
            if (unit.isQuestion()) {
                // A child unit is skipped unless at least one of its parentOptionsIds is among the
                // selected ids, so answers under unselected parent options are not sent.
                if (unit.isChild()) {
                    boolean hasParentOption = false;
                    for (Integer integer : unit.parentOptionsIds) {
                        if (selectedOptionsIds.contains(integer)) {
                            hasParentOption = true;
                        }
                    }
                    if (!hasParentOption) {
                        continue;
                    }
                }

                ReportWrapper.ReportAnswers request = unit.answer;

                if (unit.isText()) {
                    // No need to adjust
                }

                // Example: a checkbox unit with "Red" and an isOther "Other" selected and typed
                // text "blue" builds "Red; Other: blue; ", trimmed to "Red; Other: blue;". A
                // dropdown with "Small" selected gives "Small", with no separator.
                if (unit.isDropdown() || unit.isCheckbox()) {
                    // Option answers are rebuilt from selections into a new answer, so the unit keeps
                    // the typed text, which is sent only as the "other" suffix.
                    String other = unit.hasSelectedOtherOption() ? request.content : "";
                    StringBuilder content = new StringBuilder();

                    for (ReportModel.Options options : unit.options) {
                        if (options.isSelected) {
                            content.append(options.optionName);

                            if (options.isOther) {
                                content.append(": ").append(other);
                            }
                            if (unit.isCheckbox()) {
                                content.append("; ");
                            }
                        }
                    }

                    String answer = content.toString();

                    if (!TextUtils.isEmpty(answer))
                        answer = answer.trim();

                    request = new ReportWrapper.ReportAnswers(unit.unitId, answer);
                }

                // Null answers, null content and whitespace-only content are dropped, so
                // unanswered questions are left out.
                if (request != null && request.content != null && !TextUtils.isEmpty(request.content.trim()))
                    answers.add(request);
            }
        }

        return answers;
    }

    /**
     * Rebinds every row so the new error flags are drawn.
     */
    public void setUnitsWithError(Map<Integer, Boolean> unitsWithError) {
        this.unitsWithError = unitsWithError;
        notifyDataSetChanged();
    }

    private void clearUnitWithError(ReportModel.Questionary.QuestionnaireUnit unit) {
        if (unitsWithError != null)
            unitsWithError.put(unit.unitId, false);
    }

    private void updateOptionSelection(@NonNull ReportModel.Questionary.QuestionnaireUnit unit,
                                       int unitPosition,
                                       ReportModel.Options options,
                                       boolean activate) {
        options.isSelected = activate;
        // Checking an "other" option clears the error only if the unit already has typed text;
        // checking any other option always clears it, and unchecking never does.
        boolean removeError = options.isOther ? activate && !TextUtils.isEmpty(unit.answer.content) : activate;

        if (removeError)
            clearUnitWithError(unit);

        // Full rebind, because a selection can show or hide child units anywhere in the list.
        notifyDataSetChanged();

        // The listener receives the unit's row position and whether the option was checked.
        if (listener != null)
            listener.onUnitOptionActivated(unitPosition, activate);
    }

    private void onDropdownItemSelected(@NonNull ViewHolder holder, String[] options, ReportModel.Questionary.QuestionnaireUnit unit,
                                        AdapterView<?> adapterView, View view, int i, long l) {
        holder.tvHint.setVisibility(View.GONE);
        // The name is read back from the dropdown adapter at index i. Every option with that name
        // is then selected and all others deselected, which gives single selection unless two
        // options share a name.
        String selectedOptionName = (String) holder.exposedDropdown.getAdapter().getItem(i);
        for (ReportModel.Options unitOptions : unit.options) {
            unitOptions.isSelected = Objects.equals(unitOptions.optionName, selectedOptionName);
            if (unitOptions.isSelected)
                clearUnitWithError(unit);
        }
        holder.etQuestion.setVisibility(unit.hasSelectedOtherOption() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    private RecyclerView.Adapter makeCheckBoxAdapter(@NonNull ReportModel.Questionary.QuestionnaireUnit unit, int position) {
        return new ReportOptionsCheckboxAdapter(unit.options, (options, checked) -> {
            updateOptionSelection(unit, position, options, checked);
        });
    }

    private void onTextFieldFocusChanged(EditText view, boolean hasFocus, int position) {
        if (textFieldFocusListener != null)
            textFieldFocusListener.onTextFieldFocusChanged(view, hasFocus, position);
    }

    public interface OnOptionActivated {
        void onUnitOptionActivated(int position, boolean forceScrollToUnit);
    }

    public interface OnTextFieldFocusListener {
        void onTextFieldFocusChanged(EditText view, boolean hasFocus, int position);
    }

    /**
     * Listeners are attached once here and look up the current unit through getAdapterPosition
     * when they fire, because the holder is reused for different rows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ReportAnswersAdapter adapter;
        private final Context context;
        LinearLayout answersRoot;
        LinearLayout llQuestion;
        TextView tvQuestionTitle;
        TextView tvRequired;
        TextView dummy;
        TextView tvHeading;
        View rootViewAnswerAdapter;
        EditText etQuestion;
        TextInputLayout textInputLayout;
        RecyclerView optionsRecyclerView;
        TextView tvHint;
        AutoCompleteTextView exposedDropdown;
        ConstraintLayout dropdownRoot;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(ReportAnswersAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.context = itemView.getContext();

            answersRoot = itemView.findViewById(R.id.answersRoot);
            llQuestion = itemView.findViewById(R.id.llQuestion);
            tvQuestionTitle = itemView.findViewById(R.id.tvQuestionTitle);
            tvRequired = itemView.findViewById(R.id.tvRequired);
            dummy = itemView.findViewById(R.id.dummy);
            tvHeading = itemView.findViewById(R.id.tvHeading);
            rootViewAnswerAdapter = itemView.findViewById(R.id.rootViewAnswerAdapter);
            etQuestion = itemView.findViewById(R.id.etQuestion);
            optionsRecyclerView = itemView.findViewById(R.id.optionsRecyclerView);
            optionsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            textInputLayout = itemView.findViewById(R.id.textInputLayout);
            exposedDropdown = itemView.findViewById(R.id.filled_exposed_dropdown);
            dropdownRoot = itemView.findViewById(R.id.dropdownRoot);
            tvHint = itemView.findViewById(R.id.tvHint);

            // Taps on the dropdown and touches on the row root post a ReportAdapterTouchEvent; the
            // root listener returns false so the touch still reaches the views.
            exposedDropdown.setDropDownBackgroundDrawable(null);
            exposedDropdown.setOnClickListener(view -> EventBus.getDefault().post(new ReportAdapterTouchEvent()));
            etQuestion.setOnTouchListener((view, motionEvent) -> onEditTextTouch(view, motionEvent));

            rootViewAnswerAdapter.setOnTouchListener((view, motionEvent) -> {
                EventBus.getDefault().post(new ReportAdapterTouchEvent());
                return false;
            });

            etQuestion.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit is written straight into the unit's answer, so the model always
                    // holds the latest text. Non-empty text clears only the visual error; the
                    // error map is not changed here.
                    ReportModel.Questionary.QuestionnaireUnit unit = adapter.getItem(getAdapterPosition());
                    unit.answer.content = editable.toString();

                    if (!TextUtils.isEmpty(editable) && adapter.isRequiredError(unit))
                        setRequiredError(false, unit);
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        private boolean onEditTextTouch(View view, MotionEvent motionEvent) {
            // While a gesture is in progress on a focused field, the parent is asked not to
            // intercept, so the field keeps the touch. On release, interception is allowed again
            // and the focus state is reported with the row position. Returning false lets the
            // EditText handle the touch normally.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(view.isFocused());
            } else {
                view.getParent().requestDisallowInterceptTouchEvent(false);

                adapter.onTextFieldFocusChanged((EditText) view, view.isFocused(), getAdapterPosition());
            }


            return false;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Text and checkbox rows outline the whole row in red. Dropdown rows outline the "other"
         * text field when an "other" option is selected, and the dropdown itself otherwise. Units
         * of any other type are left unchanged.
         */
        public void setRequiredError(boolean activate, ReportModel.Questionary.QuestionnaireUnit unit) {
            if (unit.isText()) {
                etQuestion.setBackground(getContext().getDrawable(activate ? R.color.white : R.drawable.dropdown_background));
                answersRoot.setBackground(getContext().getDrawable(activate ? R.drawable.red_dropdown_background : R.color.white));
                tvRequired.setVisibility(activate ? View.VISIBLE : View.GONE);
            }

            if (unit.isDropdown()) {
                answersRoot.setBackground(getContext().getDrawable(R.color.white));
                tvRequired.setVisibility(activate ? View.VISIBLE : View.GONE);
                if (unit.hasSelectedOtherOption()) {
                    etQuestion.setBackground(getContext().getDrawable(activate ? R.drawable.red_dropdown_background : R.drawable.dropdown_background));
                } else {
                    exposedDropdown.setBackground(getContext().getDrawable(activate ? R.drawable.red_filled_dropdown_background : R.drawable.filled_dropdown_background));
                }
            }

            if (unit.isCheckbox()) {
                answersRoot.setBackground(getContext().getDrawable(activate ? R.drawable.red_dropdown_background : R.color.white));
                tvRequired.setVisibility(activate ? View.VISIBLE : View.GONE);
            }
        }
    }

}
