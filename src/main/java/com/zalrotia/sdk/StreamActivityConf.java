/*
 * Carries per-launch options for the stream screen, built with the nested Builder and passed
 * between activities as a Serializable Intent extra under TAG. attachToIntent writes it, and
 * getFromIntent reads it back, returning null when the extra is absent. The options cover the
 * visibility of individual controls, a title, a message and its display time, photo-button
 * behaviour, the stream screen variant, a user profile and a set of launch flags checked with
 * isContainFlag.
 */
package com.zalrotia.sdk;

import android.content.Intent;
import android.view.View;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import restmodule.models.profile.UserProfile;

public class StreamActivityConf implements Serializable {

    /**
     * FLAG_DEFAULT is a real list entry too: isContainFlag(FLAG_DEFAULT) is true only if it was
     * added with addFlag.
     */
    public static final int FLAG_DEFAULT = 0x0;
    /**
     * Flag values are kept in a list rather than combined as bits, so isContainFlag matches each
     * value exactly.
     */
    public static final int FLAG_IS_OPENED_BY_CALL_SCREEN = 0x1;
    public static final int FLAG_UNDEFINED = -1;

    /**
     * Source-retention annotation: lint checks arguments against these values at build time, but
     * nothing enforces them at run time.
     */
    @IntDef(flag = true, value = {
            FLAG_DEFAULT,
            FLAG_IS_OPENED_BY_CALL_SCREEN})
    @Retention(RetentionPolicy.SOURCE)
    @interface Flags {
    }

    /**
     * Limits visibility ints to the three View constants for lint only; the setters store any int
     * they receive.
     */
    @IntDef({
            View.VISIBLE,
            View.INVISIBLE,
            View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }

    public enum StreamSdkType {
        SDK2_BASE_STREAM, SDK2_STREAM, SDK3_STREAM
    }

    /**
     * The fully qualified class name serves as the Intent extra key for both attachToIntent and
     * getFromIntent.
     */
    public static String TAG = StreamActivityConf.class.getName();

    /**
     * Returns null when the extra is missing; otherwise it casts the stored Serializable, which
     * throws ClassCastException if another type was put under the same key.
     */
    public static StreamActivityConf getFromIntent(final Intent intent) {
        StreamActivityConf streamActivityConf = null;
        if (intent.hasExtra(TAG)) {
            streamActivityConf = (StreamActivityConf) intent.getSerializableExtra(TAG);
        }
        return streamActivityConf;
    }

    /**
     * Refuses to overwrite: an Intent that already holds an extra under TAG triggers a
     * RuntimeException, so each Intent can carry only one configuration.
     */
    public void attachToIntent(final Intent intent) {
        if (intent.hasExtra(TAG)) {
            throw new RuntimeException("Intent has already object with TAG:" + TAG);
        } else {
            intent.putExtra(TAG, this);
        }
    }

    /**
     * Null until the first addFlag call, then holds each flag at most once.
     */
    private List<Integer> currentFlags;
    @Visibility
    private int speedTestVisibility = View.VISIBLE;//visible by default from configuration
    @Visibility
    private int sharedVisibility = View.VISIBLE;//visible by default from configuration

    @Visibility
    private int startStreamVisibility = View.VISIBLE;//visible by default from configuration

    @Visibility
    private int pitchGaugeVisibility = View.VISIBLE;//visible by default from configuration

    @Visibility
    private int infoVisibility = View.VISIBLE;//visible by default from configuration
    /**
     * if true, picture button background icon will be changed to "background" colour
     */
    private boolean isPhotoButtonBackgroundEnabled;
    /**
     * a tag of a photo
     */
    private String pictureTag;
    /**
     * Title and message default to empty strings rather than null, so their getters return
     * non-null values unless a setter stores null.
     */
    private String title = "";
    private String message = "";
    /**
     * Defaults to 1500 and is replaced by setShowMessageTime without any range check.
     */
    private int showMessageTime = 1500;
    /**
     * Null until setStreamSdkType is called, so getStreamSdkType can return null.
     */
    private StreamSdkType streamSdkType;
    private UserProfile userProfile = null;
    /**
     * if true, photo button appears as attachment button
     */
    private boolean takePhotoAsAttachment;

    public boolean isPhotoButtonBackgroundEnabled() {
        return isPhotoButtonBackgroundEnabled;
    }

    public String getPictureTag() {
        return pictureTag;
    }

    @Visibility
    public int getInfoVisibility() {
        return infoVisibility;
    }

    public String getMessage() {
        return message;
    }

    /**
     * show different stream screen
     */
    public StreamSdkType getStreamSdkType() {
        return streamSdkType;
    }

    @Visibility
    public int getPitchGaugeVisibility() {
        return pitchGaugeVisibility;
    }

    @Visibility
    public int getSharedVisibility() {
        return sharedVisibility;
    }

    public int getShowMessageTime() {
        return showMessageTime;
    }

    @Visibility
    public int getSpeedTestVisibility() {
        return speedTestVisibility;
    }

    @Visibility
    public int getStartStreamVisibility() {
        return startStreamVisibility;
    }

    public String getTitle() {
        return title;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Returns false for a null or empty list and otherwise checks membership; e.g. after
     * addFlag(FLAG_IS_OPENED_BY_CALL_SCREEN), only that value returns true.
     */
    public boolean isContainFlag(@StreamActivityConf.Flags int requiredFlag) {
        //noinspection SimplifiableIfStatement
        if (currentFlags != null && currentFlags.size() > 0) {
            return currentFlags.contains(requiredFlag);
        }
        return false;
    }

    public boolean isTakePhotoAsAttachment() {
        return takePhotoAsAttachment;
    }

    public static class Builder {
        /**
         * Setters write straight into this instance and build returns it, so one Builder yields
         * one shared object that later setter calls still change.
         */
        StreamActivityConf streamActivityConf;

        public Builder() {
            streamActivityConf = new StreamActivityConf();
        }

        /**
         * @param flag one of {@link Flags}, added only once
         */
        public Builder addFlag(@Flags int flag) {
            // The list is created lazily and duplicates are skipped, so adding
            // FLAG_IS_OPENED_BY_CALL_SCREEN twice leaves one entry.
            if (streamActivityConf.currentFlags == null) {
                streamActivityConf.currentFlags = new ArrayList<>();
            }
            if (!streamActivityConf.currentFlags.contains(flag)) {
                streamActivityConf.currentFlags.add(flag);
            }
            return this;
        }

        public StreamActivityConf build() {
            return streamActivityConf;
        }

        public StreamActivityConf.Builder setInfoVisibility(@Visibility int infoVisibility) {
            streamActivityConf.infoVisibility = infoVisibility;
            return this;
        }

        public StreamActivityConf.Builder setMessage(final String message) {
            streamActivityConf.message = message;
            return this;
        }

        /**
         * @param isPhotoButtonBackgroundEnabled if true, picture button background icon
         *                                       will be changed to "background" colour
         */
        public StreamActivityConf.Builder setPhotoButtonBackgroundEnabled(boolean isPhotoButtonBackgroundEnabled) {
            streamActivityConf.isPhotoButtonBackgroundEnabled = isPhotoButtonBackgroundEnabled;
            return this;
        }

        /**
         * @param pictureTag a tag of a photo
         */
        public StreamActivityConf.Builder setPictureTag(final String pictureTag) {
            streamActivityConf.pictureTag = pictureTag;
            return this;
        }

        public StreamActivityConf.Builder setPitchGaugeVisibility(@Visibility int pitchGaugeVisibility) {
            streamActivityConf.pitchGaugeVisibility = pitchGaugeVisibility;
            return this;
        }

        public StreamActivityConf.Builder setSharedVisibility(@Visibility int sharedVisibility) {
            streamActivityConf.sharedVisibility = sharedVisibility;
            return this;
        }

        /**
         * Any int is accepted here, zero and negative values included.
         */
        public StreamActivityConf.Builder setShowMessageTime(final int showMessageTime) {
            streamActivityConf.showMessageTime = showMessageTime;
            return this;
        }

        public StreamActivityConf.Builder setSpeedTestVisibility(@Visibility int speedTestVisibility) {
            streamActivityConf.speedTestVisibility = speedTestVisibility;
            return this;
        }

        public StreamActivityConf.Builder setStartStreamVisibility(@Visibility int startStreamVisibility) {
            streamActivityConf.startStreamVisibility = startStreamVisibility;
            return this;
        }

        public StreamActivityConf.Builder setStreamSdkType(final StreamSdkType streamSdkType) {
            streamActivityConf.streamSdkType = streamSdkType;
            return this;
        }

        /**
         * if true, photo button appears as attachment button
         */
        public StreamActivityConf.Builder setTakePhotoAsAttachment(boolean takePhotoAsAttachment) {
            streamActivityConf.takePhotoAsAttachment = takePhotoAsAttachment;
            return this;
        }

        public StreamActivityConf.Builder setTitle(final String title) {
            streamActivityConf.title = title;
            return this;
        }

        public StreamActivityConf.Builder setUserProfile(UserProfile userProfile) {
            streamActivityConf.userProfile = userProfile;
            return this;
        }
    }
}
