/*
 * Binds a self-service claim screen's views, fills them with customer, contact and title data, and
 * animates its three expandable menus (content, upload and review). It observes the owner's
 * lifecycle: ON_CREATE looks up all views, restores the last stored values and wires the internal
 * buttons, and ON_RESUME measures the menus once laid out and then collapses them. Every public
 * setter and listener method relies on views found in ON_CREATE, so it must be called after that
 * event. Static fields keep the displayed data and flags across instances until clearStoredValues
 * resets them. Menu open and close calls coordinate through shared "showing" flags, so opening one
 * menu closes the one it conflicts with.
 */
package com.zalrotia.sdk2.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.AnimationUtils;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.AttachmentsAdapter;
import com.zalrotia.sdk2.adapters.LvgBaseAdapter;
import com.zalrotia.sdk2.adapters.PhotosAdapter;
import com.zalrotia.sdk2.adapters.VideosAdapter;

import java.util.Locale;

import restmodule.models.LvgSettings;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Contact;
import restmodule.models.ticket.TicketDetailed;

/**
 * Holds view references and menu state for one screen instance. The owner registers it as a
 * lifecycle observer and supplies a ViewCallback for back navigation.
 */
public class SelfServiceMainActivityScreenView implements LifecycleObserver {

    private static final int REVIEW_ANIMATION_DURATION = 500;
    private static final int UPLOAD_ANIMATION_DURATION = 300;
    private final static int CONTENT_ANIMATION_DURATION = 500;
    /**
     * Static so that each new instance sees the last flow and filled data. restoreDataIfExist
     * reapplies them in initUi, and clearStoredValues resets most of them.
     */
    private static boolean isRecordOfflineVideoButtonDisabled;
    private static boolean isCustomerNameDisabled, isCustomerAddressDisabled;
    private static boolean isContactFirmDisabled;
    private static boolean isReviewBlockEnabled;
    private static String storedCustomerName, storedCustomerAddress, storedContactFirm, storedPageTitle;
    private static SpannableString storedContactName;
    private static UserProfile storedContact;
    /**
     * Natural menu heights in dp, captured once by the global layout listener and used as the
     * start or end size of each resize animation. They stay 0 until that first measurement runs.
     */
    private int contentMenuHeightDp, recordOfflineVideoHeightDp, reviewMenuHeightDp, uploadMenuHeightDp;
    /**
     * isContentMenuShowing starts true because the content menu is laid out expanded. The first
     * measurement then calls showOrHideContentMenu(false, 0), which would return early if this
     * were false.
     */
    private boolean isContentMenuShowing = true, isContentMenuMeasured, isUploadMenuMeasured, isReviewMenuMeasured, isUploadMenuShowing;
    private boolean isReviewMenuShowing;
    private View activityRoot, scanButton, galleryButton, noteButton, attachmentButton, emailButton, phoneButton, recordLiveButton, reviewClaimButton, backButton;
    private View contentButton, uploadRootButton;
    private LinearLayout contentButtonBackground, reviewButtonBackground, reviewSecondMenuBackground, recordOfflineVideo, customerNameRoot, contactInfoRoot;
    private RecyclerView photoList, videoList, attachmentList;// horizontal lists with attached photos and videos
    private TextView toolbarTitle, customerName, customerAddress;
    // upload menu
    private LinearLayout uploadMenuRoot;
    private SquareRelativeLayout plusButtonAttachments, plusButtonVideo, plusButtonPictures;
    private LvgUploadingFilesView progressUploadingFiles;
    private AttachmentsAdapter attachmentAdapter;
    private TextView plusButtonAttachmentsTitle, plusButtonPicturesTitle, plusButtonVideoTitle;
    // review menu
    private LinearLayout reviewSecondMenuRoot;
    private PhotosAdapter photoAdapter;
    private VideosAdapter videoAdapter;
    // content menu
    private View contentMenuRoot, reviewRoot, customerRoot, customerAddressRoot, dummyNote;
    private TextView tvRecordOfflineVideoTitle, tvNotesTitle, contactName, contactFirm;
    private ImageView contactAvatar;
    private Context context;
    private View backupButton;
    private ViewCallback callback;
    private ImageView uploadDummyDivider,ivRecordLiveVideoIcon;
    private View ivNoteIcon,ivPhoneIcon,ivEmailIcon;
    private TextView tvRecordLiveVideoName,tvUploadContentButtonName,tvReviewButtonName,tvMyClaim;
    private View ivPlusVideo,ivPlusPictures,ivPlusAttachments;

    /**
     * Only stores the root, callback and context. No view is looked up until the ON_CREATE event
     * runs initUi.
     */
    public SelfServiceMainActivityScreenView(@NonNull View rootView, ViewCallback callback) {
        this.activityRoot = rootView;
        this.callback = callback;
        this.context = rootView.getContext();
    }



    /**
     * Maps the contact's type to a display label by case-insensitive comparison with the Contact
     * constants. Any other value, null included, gives the point-of-contact label.
     */
    @NonNull
    private String getContactType(Contact contact) {
        String type;
        String name = contact.getContactType();
        if (Contact.ADJUSTER.equalsIgnoreCase(name)) {
            type = context.getString(R.string.adjuster);
        } else if (Contact.ESTIMATOR.equalsIgnoreCase(name)) {
            type = context.getString(R.string.estimator);
        } else {
            type = context.getString(R.string.point_of_contact);
        }
        return type;
    }

    /**
     * Builds the counter label for a plus button. For example, 3 gives "+ 3" on one line and "
     * More" on the next.
     */
    private String getSizeText(int size){
        return "+ " + size + "\n More";
    }

    private void scrollVideoListToStart() {
        videoList.smoothScrollToPosition(0);
    }

    /**
     * The back button appears only when there is more than one self-service flow claim, since with
     * a single claim there is nothing to go back to. The backup button follows the backup flag of
     * the shared LvgConf.
     */
    private void initUi() {
        final boolean isHaveMultiClaims = Claims.getSelfServiceFlowClaimsCount() > 1;

        reviewRoot = activityRoot.findViewById(R.id.reviewRoot);
        backButton = activityRoot.findViewById(R.id.backButton);
        backButton.setVisibility(isHaveMultiClaims ? View.VISIBLE : View.GONE);
        toolbarTitle = activityRoot.findViewById(R.id.toolbarTitle);

        customerRoot = activityRoot.findViewById(R.id.customerRoot);
        customerName = activityRoot.findViewById(R.id.customerName);
        customerNameRoot = activityRoot.findViewById(R.id.customerNameRoot);
        contactInfoRoot = activityRoot.findViewById(R.id.contactInfoRoot);

        customerAddress = activityRoot.findViewById(R.id.customerAddress);
        customerAddressRoot = activityRoot.findViewById(R.id.customerAddressRoot);

        contactAvatar = activityRoot.findViewById(R.id.contactAvatar);
        contactName = activityRoot.findViewById(R.id.contactName);
        contactFirm = activityRoot.findViewById(R.id.contactFirm);

        contentMenuRoot = activityRoot.findViewById(R.id.contentMenuRoot);
        contentButton = activityRoot.findViewById(R.id.contentButton);
        contentButtonBackground = activityRoot.findViewById(R.id.contentButtonBackground);

        uploadMenuRoot = activityRoot.findViewById(R.id.uploadMenuRoot);
        uploadRootButton = activityRoot.findViewById(R.id.uploadRootButton);

        reviewSecondMenuRoot = activityRoot.findViewById(R.id.reviewSecondMenuRoot);
        reviewSecondMenuBackground = activityRoot.findViewById(R.id.reviewSecondMenuBackground);
        reviewClaimButton = activityRoot.findViewById(R.id.reviewClaimButton);
        reviewButtonBackground = activityRoot.findViewById(R.id.reviewButtonBackground);
        recordLiveButton = activityRoot.findViewById(R.id.recordLiveButton);

        tvReviewButtonName = activityRoot.findViewById(R.id.tvReviewButtonName);
        tvMyClaim = activityRoot.findViewById(R.id.tvMyClaim);
        tvUploadContentButtonName = activityRoot.findViewById(R.id.tvUploadContentButtonName);
        tvRecordLiveVideoName = activityRoot.findViewById(R.id.tvRecordLiveVideoName);
        ivRecordLiveVideoIcon = activityRoot.findViewById(R.id.ivRecordLiveVideoIcon);

        recordOfflineVideo = activityRoot.findViewById(R.id.recordOfflineVideo);
        scanButton = activityRoot.findViewById(R.id.scanButton);
        galleryButton = activityRoot.findViewById(R.id.galleryButton);
        attachmentButton = activityRoot.findViewById(R.id.attachmentButton);
        emailButton = activityRoot.findViewById(R.id.emailButton);
        phoneButton = activityRoot.findViewById(R.id.phoneButton);
        noteButton = activityRoot.findViewById(R.id.noteButton);
        dummyNote = activityRoot.findViewById(R.id.dummyNote);
        ivNoteIcon = activityRoot.findViewById(R.id.ivNoteIcon);
        ivEmailIcon = activityRoot.findViewById(R.id.ivEmailIcon);
        ivPhoneIcon = activityRoot.findViewById(R.id.ivPhoneIcon);

        progressUploadingFiles = activityRoot.findViewById(R.id.progressUploadingFiles);
        uploadDummyDivider = activityRoot.findViewById(R.id.uploadDummyDivider);
        photoList = activityRoot.findViewById(R.id.photoList);
        videoList = activityRoot.findViewById(R.id.videoList);
        attachmentList = activityRoot.findViewById(R.id.attachmentList);

        plusButtonAttachmentsTitle = activityRoot.findViewById(R.id.plusButtonAttachmentsTitle);
        plusButtonPicturesTitle = activityRoot.findViewById(R.id.plusButtonPicturesTitle);
        plusButtonVideoTitle = activityRoot.findViewById(R.id.plusButtonVideoTitle);
        plusButtonAttachments = activityRoot.findViewById(R.id.plusButtonAttachments);
        plusButtonVideo = activityRoot.findViewById(R.id.plusButtonVideo);
        plusButtonPictures = activityRoot.findViewById(R.id.plusButtonPictures);
        backupButton = activityRoot.findViewById(R.id.backupButton);
        backupButton.setVisibility(CommonSingleton.getInstance().getLvgConf().isBackUpEnabled() ? View.VISIBLE : View.GONE);

        tvNotesTitle = activityRoot.findViewById(R.id.tvNotesTitle);

        ivPlusAttachments = activityRoot.findViewById(R.id.ivPlusAttachments);
        ivPlusPictures = activityRoot.findViewById(R.id.ivPlusPictures);
        ivPlusVideo = activityRoot.findViewById(R.id.ivPlusVideo);

        tvRecordOfflineVideoTitle = activityRoot.findViewById(R.id.tvRecordOfflineVideoTitle);
        // The offline video title is formatted around the "(" marker by TextFormatterUtils.
        tvRecordOfflineVideoTitle.setText(TextFormatterUtils.getTextWithFormat(context.getString(R.string.record_my_own_video), "(", true, false, true));

        CommonUtils.setTextNormalSize(tvRecordLiveVideoName, R.dimen.self_record_live_button_text_size);
        CommonUtils.setTextNormalSize(tvUploadContentButtonName, R.dimen.self_upload_content_button_text_size);
        CommonUtils.setTextNormalSize(tvReviewButtonName, R.dimen.self_upload_content_button_text_size);
        CommonUtils.setTextNormalSize(plusButtonPicturesTitle, R.dimen.self_review_plus_button_text_size);
        CommonUtils.setTextNormalSize(plusButtonAttachmentsTitle, R.dimen.self_review_plus_button_text_size);
        CommonUtils.setTextNormalSize(plusButtonVideoTitle, R.dimen.self_review_plus_button_text_size);

        // The three media lists scroll horizontally. Their adapters are attached later by the
        // set*Adapter methods.
        progressUploadingFiles.setTextSize(CommonUtils.pxNotScaledByDimension(R.dimen.item_upload_file_text_size));
        photoList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        videoList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        attachmentList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // Restoring runs after every view is found because it writes to the name, address, contact
        // and title views. Listeners are wired last.
        restoreDataIfExist();
        setInnerListeners();
    }

    private void scrollPhotoListToStart() {
        photoList.smoothScrollToPosition(0);
    }

    private void scrollAttachmentListToStart() {
        attachmentList.smoothScrollToPosition(0);
    }

    /**
     * Hiding of upload buttons until global layout will be done.
     * After global layout was done, its height and width will be measured and save for as state variable. This
     * variable need for animation.
     */
    private void measurementAndHideButtons() {
        // The listener is on uploadMenuRoot, but it measures all three menus in one pass after
        // layout. Each isXMeasured flag makes its block run only once per instance, even though
        // global layout fires repeatedly.
        uploadMenuRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The review menu's full height is read first, then its layout height is set to 0
                // so it starts collapsed. The stored review flag is reapplied only now, after the
                // collapse.
                if (!isReviewMenuMeasured) {
                    isReviewMenuMeasured = true;
                    reviewMenuHeightDp = CommonUtils.pxToDp(reviewSecondMenuRoot.getMeasuredHeight());
                    ViewGroup.LayoutParams layoutParams = reviewSecondMenuRoot.getLayoutParams();
                    layoutParams.height = 0;
                    reviewSecondMenuRoot.setLayoutParams(layoutParams);
                    setReviewBlockAsEnabled(isReviewBlockEnabled);
                }
                if (!isUploadMenuMeasured){
                    isUploadMenuMeasured = true;
                    // The listener is removed here, inside the upload block, so later layouts no
                    // longer call it.
                    uploadMenuRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    uploadMenuHeightDp = CommonUtils.pxToDp(uploadMenuRoot.getMeasuredHeight());
                    ViewGroup.LayoutParams mLayoutParams = uploadMenuRoot.getLayoutParams();
                    mLayoutParams.height = 0;
                    uploadMenuRoot.setLayoutParams(mLayoutParams);
                }
                if (!isContentMenuMeasured){
                    isContentMenuMeasured = true;
                    // The upload height is subtracted because the content menu's measured height
                    // includes the upload menu. This is why the upload block must run before this
                    // one: otherwise uploadMenuHeightDp would still be 0. For example, a content
                    // root of 260dp with a 60dp upload menu gives 200dp.
                    contentMenuHeightDp = CommonUtils.pxToDp(contentMenuRoot.getMeasuredHeight()) - uploadMenuHeightDp;
                    recordOfflineVideoHeightDp = CommonUtils.pxToDp(recordOfflineVideo.getMeasuredHeight());
                    // A duration of 0 collapses the content menu at once, so the screen opens with
                    // it closed.
                    showOrHideContentMenu(false, 0);
                }
            }
        });
    }

    /**
     * Back navigation is delegated to the owner, and a click does nothing when no callback was
     * given.
     */
    private void onBackButtonClick(View view) {
        if (callback != null)
            callback.onViewBackPressed();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        initUi();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        measurementAndHideButtons();
    }

    /**
     * Toggles the content menu with the standard 500 ms animation.
     */
    private void onContentButtonClick(View view) {
        showOrHideContentMenu(!isContentMenuShowing, CONTENT_ANIMATION_DURATION);
    }

    private void onUploadButtonClick(View view) {
        showOrHideUploadMenu(!isUploadMenuShowing);
    }

    /**
     * The title goes through the same "#" formatting as setTitle, so a restored title looks the
     * same as a freshly set one. Empty or missing name and address rows stay hidden according to
     * the stored flags.
     */
    private void restoreDataIfExist() {
        toolbarTitle.setText(TextFormatterUtils.getTextWithFormat(storedPageTitle, "#", false, true, true));
        customerName.setText(storedCustomerName);
        customerAddress.setText(storedCustomerAddress);
        contactName.setText(storedContactName);
        contactFirm.setText(storedContactFirm);
        customerNameRoot.setVisibility(isCustomerNameDisabled ? View.GONE : View.VISIBLE);
        customerAddressRoot.setVisibility(isCustomerAddressDisabled ? View.GONE : View.VISIBLE);
        contactFirm.setVisibility(isContactFirmDisabled ? View.GONE : View.VISIBLE);
        ImageUtils.loadSmallUserAvatar(contactAvatar, storedContact, R.drawable.ic_user_vector, R.drawable.ic_user_vector);
    }

    /**
     * Only the buttons whose behaviour lives in this class are wired here. Every other button gets
     * its listener from the owner through the public set*Listener methods.
     */
    private void setInnerListeners() {
        backButton.setOnClickListener(this::onBackButtonClick);
        contentButton.setOnClickListener(this::onContentButtonClick);
        uploadRootButton.setOnClickListener(this::onUploadButtonClick);
        reviewClaimButton.setOnClickListener(this::onReviewButtonClick);
    }

    /**
     * The divider's resource height in px is turned into dp for the animation, and back into px
     * for the fixed layout height. When the review block is disabled, the divider animates
     * opposite to the content menu: showing the menu shrinks it from full height to 0, and hiding
     * the menu grows it back. When the review block is enabled, it simply keeps its full height.
     */
    private void setUploadDummyDividerHeight(boolean show) {
        int uploadDummyDividerHeightUp = CommonUtils.pxToDp(context.getResources().getDimensionPixelSize(R.dimen.self_upload_dummy_divider_height));
        if (!isReviewBlockEnabled) {
            AnimationUtils.resizeWithAnimation(uploadDummyDivider, uploadDummyDivider.getMeasuredWidth(), uploadDummyDivider.getMeasuredWidth(), show ? uploadDummyDividerHeightUp : 0, show ? 0 : uploadDummyDividerHeightUp,
                    CONTENT_ANIMATION_DURATION);
        } else {
            ViewGroup.LayoutParams layoutParams = uploadDummyDivider.getLayoutParams();
            layoutParams.height = CommonUtils.dpToPx(uploadDummyDividerHeightUp);
            uploadDummyDivider.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns early when the menu is already in the requested state. Hiding the content menu also
     * hides the upload menu, and showing it closes the review menu.
     */
    private void showOrHideContentMenu(boolean show, final int animationDuration) {
        if (isContentMenuShowing == show) return; // fast return;
        // hide other menus
        if (!show && isUploadMenuShowing) showOrHideUploadMenu(false);
        if (show && isReviewMenuShowing) showOrHideReviewMenu(false);
        boolean shouldHideOfflineVideo = isRecordOfflineVideoButtonDisabled;
        // When the offline video row is disabled, its height is left out of the target. For
        // example, 200dp with a 48dp row animates to 152dp, and the row's layout height is set to
        // 0. Otherwise the row wraps its content.
        int menuHeight = contentMenuHeightDp;
        if (shouldHideOfflineVideo) {
            menuHeight = contentMenuHeightDp - recordOfflineVideoHeightDp;
        }

        int recordOfflineVideoHeight = (shouldHideOfflineVideo ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, recordOfflineVideoHeight);
        recordOfflineVideo.setLayoutParams(params);

        // The flag is set before the animation starts, so a quick second tap toggles back instead
        // of being ignored.
        isContentMenuShowing = show;
        AnimationUtils.resizeWithAnimation(contentMenuRoot, contentMenuRoot.getMeasuredWidth(), contentMenuRoot.getMeasuredWidth(), show ? 0 : menuHeight, show ? menuHeight : 0, animationDuration);
        // The menu and the button background fade together with the resize. Both use the same
        // duration, so a 0 duration applies the change at once.
        contentMenuRoot.animate().alpha(show ? 1f : 0f).setDuration(animationDuration);
        contentButtonBackground.animate().alpha(show ? 1f : 0f).setDuration(animationDuration);
        setUploadDummyDividerHeight(show);
    }

    /**
     * The flag is set before closing the content menu. Opening the review menu while the content
     * or upload menu is open collapses the content menu, which in turn hides the upload menu.
     */
    private void showOrHideReviewMenu(final boolean show) {
        if (isReviewMenuShowing == show) return;
        isReviewMenuShowing = show;
        if (show && isContentMenuShowing || show && isUploadMenuShowing) {
            showOrHideContentMenu(false, CONTENT_ANIMATION_DURATION);
        }
        AnimationUtils.resizeWithAnimation(reviewSecondMenuRoot, reviewSecondMenuRoot.getMeasuredWidth(), reviewSecondMenuRoot.getMeasuredWidth(), show ? 0 : reviewMenuHeightDp,
                show ? reviewMenuHeightDp : 0, REVIEW_ANIMATION_DURATION);
        // alphaBy(0f) leaves the alpha as it is. The animation is used for its listener, so the
        // highlighted background is put in place before opening and the plain white background is
        // restored only after the close has run for REVIEW_ANIMATION_DURATION.
        reviewSecondMenuBackground
                .animate()
                .alphaBy(0f)
                .setDuration(REVIEW_ANIMATION_DURATION)
                .setListener(new AnimationUtils.AnimatorListener() {
                    @Override
                    public void afterEnd(Animator animation) {
                        if (!show)
                            reviewSecondMenuBackground.setBackground(context.getDrawable(R.color.white));
                    }

                    @Override
                    public void beforeStart(Animator animation) {
                        if (show)
                            reviewSecondMenuBackground.setBackground(context.getDrawable(R.drawable.self_review_second_menu_background));
                    }
                });
        // The review button background fades in or out. Its visibility becomes VISIBLE before the
        // fade-in starts and GONE only after the fade-out ends, so the fade is seen in both
        // directions.
        reviewButtonBackground
                .animate()
                .alpha(show ? 1f : 0f)
                .setDuration(REVIEW_ANIMATION_DURATION)
                .setListener(new AnimationUtils.AnimatorListener() {
                    @Override
                    public void afterEnd(Animator animation) {
                        if (!show) reviewButtonBackground.setVisibility(View.GONE);
                    }

                    @Override
                    public void beforeStart(Animator animation) {
                        if (show) reviewButtonBackground.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * When the upload menu opens, the content menu's layout is reset to wrap its content. This
     * lets the content root grow with the expanding upload menu instead of keeping a fixed
     * animated height. The upload resize runs for 300 ms.
     */
    private void showOrHideUploadMenu(boolean show){
        if (isUploadMenuShowing == show) return;
        isUploadMenuShowing = show;
        if (show){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentMenuRoot.setLayoutParams(params);
        }
        AnimationUtils.resizeWithAnimation(uploadMenuRoot,uploadMenuRoot.getMeasuredWidth(),uploadMenuRoot.getMeasuredWidth(),show?0:uploadMenuHeightDp, show?uploadMenuHeightDp:0,300);
    }

    private void onReviewButtonClick(View view) {
        showOrHideReviewMenu(!isReviewMenuShowing);
    }

    /**
     * Resets the static data, so the next instance starts empty when restoreDataIfExist runs. Call
     * this when the stored claim data should no longer be shown.
     */
    public void clearStoredValues() {
        isRecordOfflineVideoButtonDisabled = false;
        isCustomerAddressDisabled = false;
        isContactFirmDisabled = false;
        isReviewBlockEnabled = false;
        storedCustomerName = storedCustomerAddress = null;
        storedContactName = null;
        storedContactFirm = null;
        storedPageTitle = null;
        storedContact = null;
    }

    /**
     * Progress calls are forwarded to the LvgUploadingFilesView.
     */
    public void disableProgress() {
        progressUploadingFiles.disableProgress();
    }

    public void enableProgress(int filesTotal) {
        progressUploadingFiles.enableProgress(filesTotal);
    }

    /**
     * A null contact hides the whole contact block and leaves the stored contact values as they
     * were.
     */
    public void fillContact(UserProfile contact) {
        if (contact == null) {
            contactInfoRoot.setVisibility(View.GONE);
            return;
        }
        storedContact = contact;
        contactInfoRoot.setVisibility(View.VISIBLE);
        // The profile is converted to a Contact so the shared name formatter and the type label
        // can be used.
        Contact contactFilled = UserProfile.ownerToContact(contact);
        ImageUtils.loadSmallUserAvatar(contactAvatar, contact, R.drawable.ic_user_vector, R.drawable.ic_user_vector);
        String displayedName = TextFormatterUtils.contactDisplayedName(contactFilled);
        // The text reads "name - type". The name is bold from 0 to its length, and the " - type"
        // part is italic from there to the end. For example, a 3-char name with an 8-char type
        // gives 14 chars, bold 0–3 and italic 3–14.
        String displayed = displayedName + " - " + getContactType(contactFilled);
        SpannableString contact_directory_spannable = new SpannableString(displayed);
        contact_directory_spannable.setSpan(new StyleSpan(Typeface.ITALIC), displayedName.length(), contact_directory_spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contact_directory_spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, displayedName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactName.setText(contact_directory_spannable);
        contactFirm.setText(contactFilled.getTenantName());
        // An empty or null tenant name hides the firm line, and the flag is kept static so that
        // restoreDataIfExist hides it again.
        isContactFirmDisabled = TextUtils.isEmpty(contactFilled.getTenantName());
        contactFirm.setVisibility(isContactFirmDisabled ? View.GONE : View.VISIBLE);
        storedContactName = contact_directory_spannable;
        storedContactFirm = contactFilled.getTenantName();
    }

    /**
     * Both values and their emptiness flags are stored first, so that a later instance restores
     * the same rows. An empty or null name or address hides its row.
     */
    public void fillCustomer(String name, String address) {
        storedCustomerName = name;
        storedCustomerAddress = address;
        isCustomerAddressDisabled = TextUtils.isEmpty(address);
        isCustomerNameDisabled = TextUtils.isEmpty(name);
        customerName.setText(name);
        customerAddress.setText(address);
        customerAddressRoot.setVisibility(isCustomerAddressDisabled ? View.GONE : View.VISIBLE);
        customerNameRoot.setVisibility(isCustomerNameDisabled ? View.GONE : View.VISIBLE);
    }

    /**
     * While any list's layout is frozen, the whole method retries every 300 ms on the main looper
     * until none is. Only lists that have an adapter with at least one item are scrolled, and each
     * scroll is posted to run after that list's pending layout.
     */
    public void setAdaptersToStartPosition() {
        final int delay = 300;
        if (videoList.isLayoutFrozen() || photoList.isLayoutFrozen() || attachmentList.isLayoutFrozen()) {
            new Handler(context.getMainLooper())
                    .postDelayed(this::setAdaptersToStartPosition, delay);
            return;
        }
        if (videoList.getAdapter() != null && videoList.getAdapter().getItemCount() > 0)
            videoList.post(this::scrollVideoListToStart);
        if (photoList.getAdapter() != null && photoList.getAdapter().getItemCount() > 0)
            photoList.post(this::scrollPhotoListToStart);
        if (attachmentList.getAdapter() != null && attachmentList.getAdapter().getItemCount() > 0)
            attachmentList.post(this::scrollAttachmentListToStart);
    }

    /**
     * The item count is read once here, so the "+ N More" label and the plus icon reflect the
     * adapter's size only at the time it is set. With 0 items, the plus icon shows and the label
     * hides; otherwise the reverse.
     */
    public void setAttachmentAdapter(AttachmentsAdapter attachmentAdapter, LvgBaseAdapter.OnAdapterClickListener attachmentsAdapterClickListener) {
        attachmentList.setAdapter(attachmentAdapter);
        this.attachmentAdapter = attachmentAdapter;
        attachmentAdapter.setAdapterClickListener(attachmentsAdapterClickListener);
        int count = attachmentAdapter.getItemCount();
        ivPlusAttachments.setVisibility(count>0?View.GONE:View.VISIBLE);
        plusButtonAttachmentsTitle.setVisibility(count>0?View.VISIBLE:View.GONE);
        String sizeText = getSizeText(count);
        plusButtonAttachmentsTitle.setText(sizeText);
    }

    public void setAttachmentButtonListener(View.OnClickListener attachmentButtonClickListener) {
        attachmentButton.setOnClickListener(attachmentButtonClickListener);
    }

    public void setBackUpClickListener(View.OnClickListener backUpClickListener) {
        backupButton.setOnClickListener(backUpClickListener);
    }

    /**
     * The same listener goes on both the button and its icon, so a tap on either acts the same
     * way.
     */
    public void setEmailButtonListener(View.OnClickListener emailButtonClickListener) {
        emailButton.setOnClickListener(emailButtonClickListener);
        ivEmailIcon.setOnClickListener(emailButtonClickListener);
    }

    public void setGalleryButtonListener(View.OnClickListener galleryButtonClickListener) {
        galleryButton.setOnClickListener(galleryButtonClickListener);
    }

    public void setNoteButtonListener(View.OnClickListener noteButtonClickListener) {
        noteButton.setOnClickListener(noteButtonClickListener);
        ivNoteIcon.setOnClickListener(noteButtonClickListener);
    }

    /**
     * 0 shows the send-note label. 10 is shown as "10+", and any other count as its plain number
     * inside the notes_count string; for example, 4 gives "4" and 12 gives "12".
     */
    public void setNotesCount(int count) {
        String strCount;
        String myDocuments;
        if (count == 0) {
            myDocuments = context.getString(R.string.send_note);
        } else {
            strCount = (count == 10) ? (count + "+") : String.valueOf(count);
            myDocuments = context.getString(R.string.notes_count, strCount);
        }

        tvNotesTitle.setText(myDocuments);
    }

    public void setOfflineButtonListener(View.OnClickListener offlineButtonClickListener) {
        recordOfflineVideo.setOnClickListener(offlineButtonClickListener);
    }

    /**
     * The map action is triggered by a tap on the customer address row.
     */
    public void setOnMapClickListener(View.OnClickListener mapClickListener) {
        customerAddressRoot.setOnClickListener(mapClickListener);
    }

    public void setPhoneButtonListener(View.OnClickListener phoneButtonClickListener) {
        phoneButton.setOnClickListener(phoneButtonClickListener);
        ivPhoneIcon.setOnClickListener(phoneButtonClickListener);
    }

    /**
     * Same count rule as the attachment adapter: with items, the "+ N More" title shows and the
     * plus icon hides.
     */
    public void setPhotoAdapter(PhotosAdapter photosAdapter, LvgBaseAdapter.OnAdapterClickListener photoAdapterClickListener) {
        photoList.setAdapter(photosAdapter);
        this.photoAdapter = photosAdapter;
        photosAdapter.setAdapterClickListener(photoAdapterClickListener);
        int count = photosAdapter.getItemCount();
        plusButtonPicturesTitle.setVisibility(count>0?View.VISIBLE:View.GONE);
        ivPlusPictures.setVisibility(count>0?View.GONE:View.VISIBLE);
        String sizeText = getSizeText(count);

        plusButtonPicturesTitle.setText(sizeText);
    }

    public void setPlusButtonAttachment(View.OnClickListener plusButtonKeysClickListener) {
        plusButtonAttachments.setOnClickListener(plusButtonKeysClickListener);
    }

    public void setPlusButtonPicturesListener(View.OnClickListener plusButtonPictureClickListener) {
        plusButtonPictures.setOnClickListener(plusButtonPictureClickListener);
    }

    public void setPlusButtonVideoListener(View.OnClickListener plusButtonVideoClickListener) {
        plusButtonVideo.setOnClickListener(plusButtonVideoClickListener);
    }

    /**
     * Progress updates are dropped unless enableProgress has been called and not yet followed by
     * disableProgress.
     */
    public void setProgress(int progress) {
        if (progressUploadingFiles.isProgressEnabled())
            progressUploadingFiles.setProgress(progress);
    }

    public void setProgressListener(View.OnClickListener progressUploadedListener) {
        progressUploadingFiles.setOnClickListener(progressUploadedListener);
    }

    /**
     * The flag is static, so the measurement pass reapplies it after collapsing the review menu.
     * Enabling shows the review block and fixes the divider at full height. Disabling hides the
     * block and animates the divider from 0 to full height.
     */
    public void setReviewBlockAsEnabled(boolean isEnabled) {
        isReviewBlockEnabled = isEnabled;
        reviewSecondMenuBackground.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        reviewRoot.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        setUploadDummyDividerHeight(isEnabled);
    }

    public void setScanButtonListener(View.OnClickListener scanButtonClickListener) {
        scanButton.setOnClickListener(scanButtonClickListener);
    }

    /**
     * The raw title is stored, not the formatted text, because restoreDataIfExist formats it
     * again.
     */
    public void setTitle(String title) {
        toolbarTitle.setText(TextFormatterUtils.getTextWithFormat(title, "#", false, true, true));
        storedPageTitle = title;
    }

    /**
     * Same count rule as the other adapters, applied to the video list.
     */
    public void setVideoAdapter(VideosAdapter videosAdapter, LvgBaseAdapter.OnAdapterClickListener videoAdapterClickListener) {
        videoList.setAdapter(videosAdapter);
        this.videoAdapter = videosAdapter;
        videosAdapter.setAdapterClickListener(videoAdapterClickListener);
        int count = videosAdapter.getItemCount();
        plusButtonVideoTitle.setVisibility(count>0?View.VISIBLE:View.GONE);
        ivPlusVideo.setVisibility(count>0?View.GONE:View.VISIBLE);
        String sizeText = getSizeText(count);
        plusButtonVideoTitle.setText(sizeText);
    }

    /**
     * The record listener is set for every flow, but only the four known flows change the labels,
     * icon and offline flag, and any other value leaves them as they were. The flow must be
     * non-null, since switching on a null String throws NullPointerException. "photo" and
     * "disabled" hide the offline video row, which takes effect the next time
     * showOrHideContentMenu runs.
     */
    public void updateViewByFlow(String flow, View.OnClickListener recordLiveButtonClickListener) {
        recordLiveButton.setOnClickListener(recordLiveButtonClickListener);
        switch (flow) {
            case "live":
                tvRecordLiveVideoName.setText(context.getText(R.string.stream_live_video));
                ivRecordLiveVideoIcon.setImageResource(R.drawable.ic_self_photo_camera);
                isRecordOfflineVideoButtonDisabled = false;
                tvUploadContentButtonName.setText(context.getText(R.string.record_and_upload));
                break;
            case "photo":
                tvRecordLiveVideoName.setText(context.getText(R.string.take_photos));
                ivRecordLiveVideoIcon.setImageResource(R.drawable.ic_offline_record);
                isRecordOfflineVideoButtonDisabled = true;
                tvUploadContentButtonName.setText(context.getText(R.string.upload_other_content));
                break;
            case "voip":
                tvRecordLiveVideoName.setText(context.getText(R.string.connect_and_stream));
                ivRecordLiveVideoIcon.setImageResource(R.drawable.ic_self_photo_camera);
                isRecordOfflineVideoButtonDisabled = false;
                tvUploadContentButtonName.setText(context.getText(R.string.record_and_upload));
                break;
            case "disabled":
                tvRecordLiveVideoName.setText(context.getText(R.string.record_video));
                ivRecordLiveVideoIcon.setImageResource(R.drawable.ic_offline_record);
                isRecordOfflineVideoButtonDisabled = true;
                tvUploadContentButtonName.setText(context.getText(R.string.upload_other_content));
                break;
            default:
                break;
        }
    }

    /**
     * The local flag means notes are disabled. The claim's parsed ticket is checked first, and the
     * settings are checked only if the ticket does not disable notes. When notes are disabled, the
     * note button is replaced by the dummyNote placeholder so the layout keeps its spacing.
     */
    private void updateMenuNotesVisibility(LvgSettings lvgSettings, Claims claim) {
        boolean visible = false;
        if (claim != null && claim.getJson() != null) {
            TicketDetailed ticketDetailed = TicketDetailed.parseTicketFromJson(claim.getJson());
            visible = ticketDetailed.isNotesDisabled();
        }
        if (!visible && lvgSettings != null) {
            visible = lvgSettings.isNotesDisabled();
        }

        noteButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        dummyNote.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateViewBySettings(LvgConf conf, LvgSettings lvgSettings, Claims claim) {
        updateMenuNotesVisibility(lvgSettings, claim);
        // The server's ticket label is inserted into both format strings using the default locale,
        // so the "my" and "review" titles share the same wording for the claim.
        String myDocumentsTitle = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
        String myclaim = String.format(Locale.getDefault(),LvgApplication.toString(R.string.my_custom_label), myDocumentsTitle);
        String reviewClaim = String.format(Locale.getDefault(),LvgApplication.toString(R.string.review_my_custom_label), myDocumentsTitle);
        tvMyClaim.setText(myclaim);
        tvReviewButtonName.setText(reviewClaim);
    }

    /**
     * Lets the owner handle back navigation from the toolbar button.
     */
    public interface ViewCallback {
        void onViewBackPressed();
    }
}
