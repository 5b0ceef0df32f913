/*
 * Drives an on-screen assistance panel made of two collapsible blocks, a list of helps and a
 * step-by-step guide. It looks up their views under a supplied root view and animates their
 * heights, alphas and icon rotations. After construction, init must run before anything else,
 * since every view field stays null until then. The firstFill methods load titles and adapters,
 * wait for one global layout pass to record the expanded heights and screen positions, and then
 * collapse each block. Later toggles and step changes reuse those stored heights, and the
 * isHelpsShowing and isGuidesShowing flags decide which direction each resize runs.
 */
package com.zalrotia.sdk.helpers;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalrotia.sdk.adapters.AssistanceGuideAdapter;
import com.zalrotia.sdk.adapters.AssistanceHelpsAdapter;
import com.zalrotia.sdk.utils.AnimationUtils;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import restmodule.models.AssistanceModel;

@SuppressWarnings("FieldCanBeLocal")
public class AssistanceView
{
    private final View activityRootView;
    private final Context context;

    private RelativeLayout helpsRoot, helpLogo;
    private LinearLayout guideRoot, guideTopBox, rootIvGuideOpenIcon, llHelpTitleLayout, helpsOpenIcon;
    private ConstraintLayout stepRoot;
    private TextView helpTitle, guideTitle, btnPrev, btnNext,  btnAllStepsComplete, btnSkip;
    private TextView guideStep;
    private ListView allStepsListView, helpsList;
    private ImageView guideTopIcon, ivHelpsOpenIcon, ivGuidesOpenIcon;
    private ImageView stepChecker;
    /**
     * Height of the collapsed guide (top box plus current step) converted with CommonUtils.pxToDp,
     * plus 5. It is refreshed after every step change, since the step text can change the height.
     */
    private int oneStepHeightDp;
    private int helpsListHeightDp;
    /**
     * Height of the whole guide root while expanded, captured once in measurementAndHide_Guide
     * before the first collapse.
     */
    private int allStepsHeightDp;
    /**
     * Top edge of the guide root on screen, and below it the bottom edge of the help block, both
     * in pixels from getGlobalVisibleRect. Each stays 0 until the matching measurement runs.
     */
    private int guideTopX;
    private int helpBottomX;
    /**
     * Set on the first global layout after a fill, so each block is measured only once per
     * instance.
     */
    boolean isHelpsMeasured = false;
    boolean isGuideMeasured = false;

    /**
     * Both start true because the blocks are laid out expanded first. The measurement callbacks
     * then collapse them, and the showOrHide methods return early when the requested state already
     * matches.
     */
    private boolean isHelpsShowing = true;
    private boolean isGuidesShowing = true;

    AssistanceView(@NonNull Context context, @NonNull View activityRootView){
        super();
        this.activityRootView = activityRootView;
        this.context = context;
    }

    public Context getContext(){
        return activityRootView.getContext();
    }

    /**
     * Must be called once before any other method, because it caches every child view used later.
     * The scrolling movement method lets long step text scroll inside its own view. Each lookup
     * assumes the layout under the root view holds that id.
     */
    void init(){
        helpsRoot = activityRootView.findViewById(R.id.rlHelpsRoot);

        guideRoot = activityRootView.findViewById(R.id.guideRoot);

        helpTitle = activityRootView.findViewById(R.id.helpTitle);
        llHelpTitleLayout = activityRootView.findViewById(R.id.llHelpTitleLayout);

        guideTitle = activityRootView.findViewById(R.id.tvGuideStepTitle);
        guideStep = activityRootView.findViewById(R.id.guideStep);
        guideStep.setMovementMethod(new ScrollingMovementMethod());

        stepRoot = activityRootView.findViewById(R.id.stepRoot);

        btnPrev = activityRootView.findViewById(R.id.btnPrev);
        btnNext = activityRootView.findViewById(R.id.btnNext);

        stepChecker = activityRootView.findViewById(R.id.stepChecker);

        allStepsListView = activityRootView.findViewById(R.id.listViewAllSteps);

        guideTopBox = activityRootView.findViewById(R.id.guideTopBox);
        guideTopIcon = activityRootView.findViewById(R.id.guideTopIcon);
        btnAllStepsComplete = activityRootView.findViewById(R.id.btnAllStepsComplete);

        helpsList = activityRootView.findViewById(R.id.helpsList);

        helpsOpenIcon = activityRootView.findViewById(R.id.helpsOpenIcon);
        helpLogo = activityRootView.findViewById(R.id.helpLogo);
        ivHelpsOpenIcon = activityRootView.findViewById(R.id.ivHelpsOpenIcon);
        ivGuidesOpenIcon = activityRootView.findViewById(R.id.ivGuidesOpenIcon);
        rootIvGuideOpenIcon = activityRootView.findViewById(R.id.rootIvGuideOpenIcon);

        btnSkip = activityRootView.findViewById(R.id.btnSkip);

        CommonUtils.setTextNormalSize(helpTitle, R.dimen.tips_title_text_size);
        CommonUtils.setTextNormalSize(guideTitle, R.dimen.tips_title_text_size);
        CommonUtils.setTextNormalSize(btnAllStepsComplete, R.dimen.guide_all_steps_text_size);
        CommonUtils.setTextNormalSize(btnPrev, R.dimen.guide_buttons_text_size);
        CommonUtils.setTextNormalSize(btnNext, R.dimen.guide_buttons_text_size);
        CommonUtils.setTextNormalSize(btnSkip, R.dimen.guide_buttons_text_size);
        CommonUtils.setTextNormalSize(guideStep, R.dimen.guide_step_text_size);
    }

    void setHelpTitleListener(View.OnClickListener listener){
        llHelpTitleLayout.setOnClickListener(listener);
        helpsOpenIcon.setOnClickListener(listener);
        helpLogo.setOnClickListener(listener);
    }

    void setGuideTitleListener(View.OnClickListener listener){
        guideTitle.setOnClickListener(listener);
        rootIvGuideOpenIcon.setOnClickListener(listener);
        guideTopIcon.setOnClickListener(listener);
        btnAllStepsComplete.setOnClickListener(listener);
    }

    void setPrevListener(View.OnClickListener listener){
        btnPrev.setOnClickListener(listener);
    }

    void setNextListener(View.OnClickListener listener){
        btnNext.setOnClickListener(listener);
    }

    void setSkipListener(View.OnClickListener listener){
        btnSkip.setOnClickListener(listener);
    }

    void setStepCheckerListener(View.OnClickListener listener){
    }

    void setGuideBoxEnabled(boolean enabled){
        guideRoot.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    void setHelpBoxEnabled(boolean enabled){
        helpsRoot.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the background between the check and uncheck drawables, then tints the image's source
     * drawable, not the background, with the matching color.
     */
    void setStepAsChecked(boolean checked){
        stepChecker.setBackground(context.getDrawable(checked ? R.drawable.guide_check : R.drawable.guide_uncheck));
        DrawableCompat.setTint(stepChecker.getDrawable(), ContextCompat.getColor(context, checked ? R.color.helps_checked_color : R.color.helps_unchecked_color));
    }

    /**
     * Shrinks the guide to its top box height plus autoHideHeightMargin (10), while stepRoot fades
     * out over the same duration. The resize starts from whichever stored height matches the
     * current state. Before the fade, the checker and open icon are hidden and the complete button
     * is shown. After it, the step and list views are removed and the guide is recorded as
     * collapsed, so the next toggle expands it.
     */
    void showAllStepsComplete(){
        int dp_toHeight = CommonUtils.pxToDp(guideTopBox.getHeight()) + autoHideHeightMargin;
        int duration = getGuideAnimationDuration();
        AnimationUtils.resizeWithAnimation(guideRoot, guideRoot.getMeasuredWidth(), guideRoot.getMeasuredWidth()
                , isGuidesShowing ? allStepsHeightDp : oneStepHeightDp
                , dp_toHeight
                , duration);


        stepRoot.animate().alpha(0).setDuration(duration).setListener(new AnimationUtils.AnimatorListener() {
            @Override
            public void beforeStart(Animator animation) {
                stepChecker.setVisibility(View.GONE);
                ivGuidesOpenIcon.setVisibility(View.GONE);
                btnAllStepsComplete.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterEnd(Animator animation) {
                stepRoot.setVisibility(View.GONE);
                allStepsListView.setVisibility(View.GONE);
                if(isGuidesShowing) {
                    isGuidesShowing = false;
                }

            }
        });
    }

    /**
     * Shows one guide step: its text with the scroll reset to the top, Prev hidden on the first
     * step and Next labelled DONE on the last. The one-shot layout listener recomputes
     * oneStepHeightDp from the new layout, so later collapses target this step's height rather
     * than the previous one's. requestLayout forces that pass, and the listener removes itself
     * after its first call.
     */
    void showGuidePosition(boolean isFirst, boolean isLast, AssistanceModel.Guide guide){
        setCenterMarginForGuideRoot();
        ivGuidesOpenIcon.setVisibility(View.VISIBLE);

        guideTitle.setText(guide.getTitle());
        guideStep.setText(guide.getLabel());
        guideStep.scrollTo(0, 0);
        btnPrev.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        btnNext.setText(isLast ? context.getString(R.string.DONE) : context.getString(R.string.NEXT));

        stepChecker.setVisibility(View.VISIBLE);

        stepChecker.setBackground(context.getDrawable(guide.isChecked() ? R.drawable.guide_check : R.drawable.guide_uncheck));
        DrawableCompat.setTint(stepChecker.getDrawable(), ContextCompat.getColor(context, guide.isChecked() ? R.color.helps_checked_color : R.color.helps_unchecked_color));

        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int tBoxHeight = guideTopBox.getMeasuredHeight();
                int sRootHeight = stepRoot.getMeasuredHeight();
                oneStepHeightDp = CommonUtils.pxToDp(tBoxHeight + sRootHeight) + 5;

                stepRoot.removeOnLayoutChangeListener(this);
            }
        };

        stepRoot.addOnLayoutChangeListener(listener);
        stepRoot.requestLayout();
    }

    /**
     * Places the guide root at full width, with side margins from guide_root_margin and a top
     * margin of half the shorter screen side, so the value is the same in portrait and landscape.
     * For a 1080 x 2340 px display the top margin is 540 px. The cast requires the guide root's
     * parent to be a RelativeLayout.
     */
    private void setCenterMarginForGuideRoot(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int centerLine = width >= height ? height : width;

        int margin = context.getResources().getDimensionPixelSize(R.dimen.guide_root_margin);

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) guideRoot.getLayoutParams());
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        layoutParams.setMargins(margin, centerLine / 2, margin, 0);

        guideRoot.setLayoutParams(layoutParams);
    }

    /**
     * Loads the first guide step and the full step list, hides Prev, and labels Next as DONE when
     * the adapter holds a single step. It then positions the block and schedules the
     * measure-and-collapse pass, so the block appears expanded for one layout before collapsing.
     */
    void firstFillGuideBlock(String title, AssistanceModel.Guide firstStep, AssistanceGuideAdapter adapter){

        guideTitle.setText(title);
        guideRoot.setVisibility(View.VISIBLE);
        stepRoot.setVisibility(View.VISIBLE);
        stepChecker.setVisibility(View.VISIBLE);
        setStepAsChecked(firstStep.isChecked());

        guideStep.setText(firstStep.getLabel());

        allStepsListView.setAdapter(adapter);
        btnPrev.setVisibility(View.GONE);//first position;
        btnNext.setText(adapter.getCount() == 1 ? context.getString(R.string.DONE) : context.getString(R.string.NEXT));

        setCenterMarginForGuideRoot();

        measurementAndHide_Guide();
    }

    /**
     * Compares the help block's bottom with the guide's top as recorded during measurement; true
     * means they touch or overlap. Before either block is measured both values are 0, so this
     * returns true.
     */
    public boolean blockAreIntersected(){
        return  (helpBottomX >= guideTopX);
    }

    /**
     * The listener removes itself on its first run. It records the expanded height from guideRoot
     * and the collapsed height from the top box plus the step view, takes the guide's screen top,
     * and then collapses. The collapse goes through because isGuidesShowing is still true and the
     * heights were just stored.
     */
    private void measurementAndHide_Guide(){
        //measure guide Root
        guideRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isGuideMeasured) {
                    isGuideMeasured = true;
                    guideRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    allStepsHeightDp = CommonUtils.pxToDp(guideRoot.getMeasuredHeight());

                    int tBoxHeight = guideTopBox.getHeight();
                    int sRootHeight = stepRoot.getHeight();
                    oneStepHeightDp = CommonUtils.pxToDp(tBoxHeight + sRootHeight) + 5;


                    Rect guideRect = new Rect();
                    guideRoot.getGlobalVisibleRect(guideRect);
                    guideTopX = guideRect.top;


                    //collapse once measured
                    showOrHideGuides(false);
                }
            }
        });
    }

    //helps

    void firstFillHelpBlock(String title, AssistanceHelpsAdapter adapter){
        // Shows the help block and attaches the adapter so the list lays out at full height, which
        // the following measurement records before collapsing it.
        helpsRoot.setVisibility(View.VISIBLE);
        helpTitle.setText(title);

        helpsList.setVisibility(View.VISIBLE);
        helpsList.setAdapter(adapter);

        measurementAndHide_Helps();
    }

    /**
     * Extra height added to the top box height in showAllStepsComplete, so the collapsed guide
     * keeps a small margin below its top box.
     */
    private static final int autoHideHeightMargin = 10;
    /**
     * Same one-shot pattern as the guide: records the list's expanded height and the help block's
     * screen bottom, then collapses it. The flag guards against further layout passes before the
     * removal takes effect.
     */
    private void measurementAndHide_Helps(){
        helpsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isHelpsMeasured) {
                    isHelpsMeasured = true;
                    helpsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    helpsListHeightDp = CommonUtils.pxToDp(helpsList.getMeasuredHeight());


                    Rect helpRect = new Rect();
                    helpsRoot.getGlobalVisibleRect(helpRect);
                    helpBottomX = helpRect.bottom;


                    //collapse once measured
                    showOrHideHelps(false);
                }
            }
        });
    }

    /**
     * Toggles between the collapsed single-step view and the expanded list of all steps. The state
     * flag is updated before animating, so a repeated call with the same value is ignored. The
     * heights swap by direction: showing resizes from oneStepHeightDp to allStepsHeightDp, and
     * hiding does the reverse.
     */
    void showOrHideGuides(boolean showGuides){

            if (isGuidesShowing == showGuides) {
                return;
            }

            int duration = getGuideAnimationDuration();
            isGuidesShowing = showGuides;//state changed

            btnAllStepsComplete.setVisibility(View.GONE);

            int heightAllSteps = allStepsHeightDp;
            int heightOneStep = oneStepHeightDp;
            AnimationUtils.resizeWithAnimation(guideRoot, guideRoot.getMeasuredWidth(), guideRoot.getMeasuredWidth(), showGuides ? heightOneStep : heightAllSteps, showGuides ? heightAllSteps : heightOneStep, duration);

            if(showGuides){
                stepChecker.animate().alpha(0f).setDuration(duration);
                allStepsListView.setVisibility(View.VISIBLE);
                allStepsListView.setAlpha(0f);
                allStepsListView.animate().alpha(1f).setDuration(duration);

                // ViewPropertyAnimator keeps its listener for later animations on the same view,
                // so the end callback clears it. Otherwise the fade-in of stepRoot in the collapse
                // branch would hide it again when it ends.
                stepRoot.animate().alpha(0f).setDuration(duration).setListener(new AnimationUtils.EndAnimatorListener() {
                    @Override
                    public void afterEnd(Animator animation) {
                        stepRoot.setVisibility(View.GONE);
                        allStepsListView.setVisibility(View.VISIBLE);
                        stepRoot.animate().setListener(null);
                    }
                });

                ivGuidesOpenIcon.setVisibility(View.VISIBLE);
            } else {
                stepChecker.animate().alpha(1f).setDuration(duration);
                stepRoot.setVisibility(View.VISIBLE);
                stepRoot.setAlpha(0f);
                stepRoot.animate().alpha(1f).setDuration(duration);

                // Mirrors the expand branch: the list fades out and is removed at the end, and its
                // listener is cleared for the same reason.
                allStepsListView.animate().alpha(0f).setDuration(duration).setListener(new AnimationUtils.EndAnimatorListener() {
                    @Override
                    public void afterEnd(Animator animation) {
                        allStepsListView.setVisibility(View.GONE);
                        stepRoot.setVisibility(View.VISIBLE);
                        allStepsListView.animate().setListener(null);
                    }
                });
            }
            // Rotates by 180 degrees relative to the icon's current angle, so consecutive toggles
            // flip the arrow back and forth.
            ivGuidesOpenIcon.animate().rotationBy(180).setDuration(duration);
        }

    /**
     * Fades the checker in over 300 ms and hands the caller's listener to its animator.
     * releaseCheckerAnimationListener removes that listener afterwards; otherwise the animator
     * would keep calling it on later checker animations, such as those in showOrHideGuides.
     */
    public void animateChecking(AnimationUtils.EndAnimatorListener listener){
        stepChecker.setAlpha(0f);
        stepChecker.animate().alpha(1f).setDuration(300).setListener(listener);
    }

    public void releaseCheckerAnimationListener(){
        stepChecker.animate().setListener(null);
    }

    /**
     * Allows 25 ms per step with a floor of 300 ms: 8 steps give 200, raised to 300, and 20 steps
     * give 500. Returns 0, an instant change, when no step adapter is set yet.
     */
    private int getGuideAnimationDuration(){
        if(allStepsListView == null || allStepsListView.getAdapter() == null)
            return 0;

        int overallGuidesDuration = allStepsListView.getAdapter().getCount() * 25;
        int basicDuration = 300;

        return overallGuidesDuration > basicDuration ? overallGuidesDuration : basicDuration;
    }

    public boolean isHelpsShowing(){
        return isHelpsShowing;
    }

    public boolean isGuidesShowing(){
        return isGuidesShowing;
    }

    /**
     * Collapses or expands the help list over 500 ms, fading it and resizing its height between 0
     * and the measured helpsListHeightDp. The early return keeps the icon rotation in step with
     * the state.
     */
    void showOrHideHelps(boolean showHelps){
        if(isHelpsShowing == showHelps){
            return;
        }
        isHelpsShowing = showHelps;

        int duration = 500;

        helpsList.animate().alpha(showHelps ? 1 : 0).setDuration(duration);


        AnimationUtils.resizeWithAnimation(helpsList, helpsList.getMeasuredWidth(), helpsList.getMeasuredWidth(), showHelps ? 0 : helpsListHeightDp, showHelps ? helpsListHeightDp : 0, duration);

        ivHelpsOpenIcon.animate().rotationBy(180).setDuration(duration);
    }
}
