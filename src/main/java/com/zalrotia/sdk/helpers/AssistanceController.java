/*
 * Drives the help box and the step-by-step guide box of an assistance overlay for the current
 * ticket. An AssistanceView does the drawing and an AssistanceGuideAdapter shows the step list.
 * ON_CREATE must come first, because it initialises the view and wires the click listeners. Data
 * is filled on the first ON_RESUME, using the first AssistanceModel from the claim's ticket or,
 * failing that, from the server settings. Checked step uids are loaded into storedCheckList at
 * construction, change as steps are toggled, and are written back on every ON_STOP.
 */
package com.zalrotia.sdk.helpers;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.activities.events.AssistanceEvent;
import com.zalrotia.sdk.adapters.AssistanceGuideAdapter;
import com.zalrotia.sdk.adapters.AssistanceHelpsAdapter;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.AnimationUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.AssistanceModel;
import restmodule.models.ticket.Ticket;

public class AssistanceController implements LifecycleObserver, AssistanceGuideAdapter.Callback {

    private AssistanceModel assistance;
    private AssistanceView view;
    /**
     * Uids of checked steps for the current ticket; the list is changed in place and saved in
     * onStop.
     */
    private final List<String> storedCheckList;
    /**
     * Can reach the guide list size, which means the user has gone past the last step.
     */
    private int currentGuidePosition = 0;
    private AssistanceGuideAdapter allStepsAdapter;
    /**
     * Set only at the end of a full fill, so later resumes skip reloading; after an early return
     * it stays false and the next resume tries again.
     */
    private boolean isDataFilling;

    public AssistanceController(@NonNull View itemView) {
        view = new AssistanceView(itemView.getContext(), itemView);
        storedCheckList = AssistanceModel.getStoredCheckList(view.getContext(), CommonSingleton.getInstance().getCurrentTicketId());
    }

    private void fillValues() {
        long ticketId = CommonSingleton.getInstance().getCurrentTicketId();
        Claims claim = Claims.getClaimById(ticketId);

        // Tries the id again as an int in case the lookup overload for long finds nothing; a claim
        // that is still missing leaves the ticket null.
        if (claim == null) {
            claim = Claims.getClaimById((int) ticketId);
        }

        Ticket ticket = claim == null ? null : ClaimDetails.fromLocal(claim.getTicketId());

        List<AssistanceModel> list = null;
        if (ticket != null) {
            list = ticket.getAssistanceModelList();
        }

        // The server-wide list is the fallback when the ticket has no assistance models of its
        // own.
        if (list == null) {
            list = CommonSingleton.getInstance().getServerSetting().getAssistanceModelList();
        }

        // When this returns early, assistance stays null, so both boxes are hidden and their
        // listeners are not reached.
        if (list == null || list.isEmpty()) {
            view.setHelpBoxEnabled(false);
            view.setGuideBoxEnabled(false);
            return;
        }

        assistance = list.get(0);
        AssistanceModel.Help helpInfo = assistance.getHelp();
        if (helpsMayBeEnabled(helpInfo)) {
            // Falls back to the literal title "Help" when the model gives none.
            String title = helpInfo.getTitle() == null ? "Help" : helpInfo.getTitle();
            view.firstFillHelpBlock(title, new AssistanceHelpsAdapter(helpInfo.getMessages()));
        } else {
            view.setHelpBoxEnabled(false);
        }

        List<AssistanceModel.Guide> guideList = assistance.getGuideList();

        if (guidesMayBeEnabled(guideList)) {
            // Marks stored uids as checked before the adapter is built, so steps saved earlier
            // appear checked.
            updateCheckStates(guideList, storedCheckList);
            String title = guideList.get(0).getTitle();
            AssistanceModel.Guide firstStep = guideList.get(0);
            allStepsAdapter = new AssistanceGuideAdapter(assistance.getGuideList(), this);
            view.firstFillGuideBlock(title, firstStep, allStepsAdapter);
        } else {
            view.setGuideBoxEnabled(false);
        }

        isDataFilling = true;
    }

    private boolean guidesMayBeEnabled(List<AssistanceModel.Guide> guideList) {
        return guideList != null && guideList.size() > 0;
    }

    private boolean helpsMayBeEnabled(AssistanceModel.Help helpInfo) {
        return helpInfo != null && helpInfo.getMessages() != null && helpInfo.getMessages().size() > 0;
    }

    /**
     * Toggles the step: a checked step becomes unchecked and its uid is removed. The model is then
     * saved and the adapter refreshed, so this needs allStepsAdapter, which exists only after the
     * guides were filled.
     */
    private void setStepAsChecked(int position) {
        AssistanceModel.Guide step = assistance.getGuideList().get(position);
        boolean isCheckedSetTrue = !step.isChecked();
        if (isCheckedSetTrue) {
            storedCheckList.add(step.getUid());
        } else {
            storedCheckList.remove(step.getUid());
        }
        step.setChecked(isCheckedSetTrue);
        view.setStepAsChecked(isCheckedSetTrue);
        AssistanceModel.updateStoredModel(assistance);
        allStepsAdapter.notifyDataSetChanged();
    }

    /**
     * After an increment, a position equal to the list size means every step has been passed, so
     * the completion view is shown.
     */
    private void showNextStepIfNotLast() {
        if (currentGuidePosition < assistance.getGuideList().size()) {
            showGuidePosition(currentGuidePosition);
        } else {
            showAllStepsComplete();
        }
    }

    /**
     * Only ever sets steps to checked; steps missing from the stored list keep their current
     * state.
     */
    private void updateCheckStates(List<AssistanceModel.Guide> stepsList, List<String> checkedSteps) {
        for (AssistanceModel.Guide step : stepsList) {
            if (checkedSteps.contains(step.getUid())) {
                step.setChecked(true);
            }
        }
    }

    public boolean isHelpsShowing() {
        return view.isHelpsShowing();
    }

    @Override
    public void onAdapterCheckboxClicked(int position) {
        setStepAsChecked(position);
    }

    @Override
    public void onAdapterItemClicked(int position) {
        showGuidePosition(position);
        showOrHideGuides(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        view.init();
        setListeners();
    }

    /**
     * A vertical position hides both boxes; otherwise each box is enabled only if the loaded model
     * gives it content.
     */
    public void onPitchGaugeEvent(boolean isOnVerticalPosition) {
        boolean helpsMayBeEnabled = !isOnVerticalPosition && assistance != null && helpsMayBeEnabled(assistance.getHelp());
        boolean guidesMayBeEnabled = !isOnVerticalPosition && assistance != null && guidesMayBeEnabled(assistance.getGuideList());
        view.setHelpBoxEnabled(helpsMayBeEnabled);
        view.setGuideBoxEnabled(guidesMayBeEnabled);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (!isDataFilling) {
            fillValues();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        // Saves on every stop, under the ticket id current at that moment.
        AssistanceModel.storeCheckList(view.getContext(), storedCheckList, CommonSingleton.getInstance().getCurrentTicketId());
    }

    void setListeners() {
        View.OnClickListener helpTitleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean guidesShowing = view.isGuidesShowing();
                boolean helpsShowing = view.isHelpsShowing();

                // If the guide list is open and overlaps the help box, opening help first
                // collapses the guides to the current step, or shows completion from the last step
                // on. Example: with 3 steps and position 2, 2 < 2 fails, so completion is shown.
                if (guidesShowing && !helpsShowing && view.blockAreIntersected() && assistance.getGuideList() != null) {
                    if (currentGuidePosition < assistance.getGuideList().size() - 1) {
                        showOrHideGuides(false);
                    } else {
                        showAllStepsComplete();
                    }
                }

                showOrHideHelps(!helpsShowing);
            }
        };
        view.setHelpTitleListener(helpTitleListener);

        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Past the last step, Next does nothing.
                if (currentGuidePosition >= assistance.getGuideList().size()) {
                    return;
                }

                boolean currentStepChecked = assistance.getGuideList().get(currentGuidePosition).isChecked();
                // A checked step just advances. An unchecked step is checked first, and the
                // advance waits until the check animation ends.
                if (currentStepChecked) {
                    currentGuidePosition++;
                    showNextStepIfNotLast();
                } else {
                    setStepAsChecked(currentGuidePosition);
                    view.animateChecking(new AnimationUtils.EndAnimatorListener() {
                        @Override
                        public void afterEnd(Animator animation) {
                            currentGuidePosition++;
                            showNextStepIfNotLast();
                            view.releaseCheckerAnimationListener();
                        }
                    });
                }
            }
        };
        view.setNextListener(nextListener);

        View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip advances without checking the step.
                currentGuidePosition++;
                showNextStepIfNotLast();
            }
        };
        view.setSkipListener(skipListener);

        View.OnClickListener prevListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first step; showing position 0 again resets the view there.
                if (currentGuidePosition > 0) {
                    currentGuidePosition--;
                }
                showGuidePosition(currentGuidePosition);
            }
        };
        view.setPrevListener(prevListener);

        View.OnClickListener stepChecker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int stepPosition = currentGuidePosition;
                setStepAsChecked(stepPosition);
            }
        };
        view.setStepCheckerListener(stepChecker);

        View.OnClickListener guideTitleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean guidesShowing = view.isGuidesShowing();
                boolean helpsShowing = view.isHelpsShowing();
                // Works like the help title: opening the guides closes a help box that overlaps
                // them.
                if (!guidesShowing && helpsShowing && view.blockAreIntersected()) {
                    showOrHideHelps(false);
                }

                // Past the last step, a tap while the guides are open shows completion instead of
                // hiding them.
                if (currentGuidePosition >= assistance.getGuideList().size()) {
                    if (guidesShowing) {
                        showAllStepsComplete();
                        return;
                    }
                }

                showOrHideGuides(!guidesShowing);
            }
        };
        view.setGuideTitleListener(guideTitleListener);
    }

    void showAllStepsComplete() {
        view.showAllStepsComplete();
    }

    /**
     * currentGuidePosition takes the requested value even when it is out of range, but the view
     * falls back to step 0. Example: with 3 steps, position 3 shows step 0 as the first step while
     * currentGuidePosition stays 3.
     */
    void showGuidePosition(int position) {
        if (assistance == null || assistance.getGuideList() == null) {
            return;
        }

        currentGuidePosition = position;

        List<AssistanceModel.Guide> guideList = assistance.getGuideList();
        int resetPosition = 0;
        if (position >= 0 && position < guideList.size())
            resetPosition = position;
        AssistanceModel.Guide guide = guideList.get(resetPosition);

        // Tells the view whether this is the first and whether it is the last step, for its
        // navigation buttons.
        view.showGuidePosition(resetPosition == 0, resetPosition >= guideList.size() - 1, guide);
    }

    /**
     * Showing the list refreshes the adapter from the model; hiding it brings back the single
     * current step.
     */
    void showOrHideGuides(boolean show) {
        if (show) {
            if (allStepsAdapter != null) {
                allStepsAdapter.update(assistance.getGuideList());
            }
        } else {
            showGuidePosition(currentGuidePosition);
        }

        view.showOrHideGuides(show);
    }

    void showOrHideHelps(boolean show) {
        // Posts a HELPS AssistanceEvent so that other subscribers learn whether help is visible.
        EventBus.getDefault().post(new AssistanceEvent("HELPS", show));
        view.showOrHideHelps(show);
    }
}
