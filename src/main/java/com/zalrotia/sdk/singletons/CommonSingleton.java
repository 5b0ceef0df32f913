/*
 * Holds process-wide mutable SDK state in one lazily created instance. That state covers flags for
 * calls, streaming, recording, uploads and screens, the current demonstration and video, audio
 * statuses, and the active server settings. Values that must survive a restart go through the
 * AppSettingPrefs and ServerSettingPrefs objects built in init(), often as Gson JSON; everything
 * else lives only in fields. Server settings are resolved from the cached field, then the session
 * user's stored settings, then global settings. Snapshot size, compression level, snapshot
 * behavior and check-in expiry are all derived from those settings. Static helpers also hand out
 * shared NetworkInfo and StreamInfo instances and a shared thread pool, and only getAppSetting()
 * calls init() by itself.
 */
package com.zalrotia.sdk.singletons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.services.s3.AmazonS3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.FCM;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.Demonstrations;
import com.zalrotia.sdk.db.model.Settings;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.exceptions.LvgSettingIsNull;
import com.zalrotia.sdk.helpers.online.AudioStatusEnum;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.log.audit3.mobile.AuditMobileConnectivityLog;
import com.zalrotia.sdk.log.debug.Debug;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.preferences.AppSettingPrefs;
import com.zalrotia.sdk.preferences.ServerSettingPrefs;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.utils.DateUtilities;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.LvgAppTypeSettings;
import com.jaredrummler.android.device.DeviceName;
import com.zalrotia.sdk2.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.orange_box.storebox.StoreBox;

import restmodule.deeplink.BaseDeepLink;
import restmodule.models.BaseModel;
import restmodule.models.Demonstration;
import restmodule.models.LvgSettings;
import restmodule.models.RemoteActivationRequest;
import restmodule.models.Session;
import restmodule.models.Video;
import restmodule.models.VoipActiveCall;

public class CommonSingleton {
    public static final String TAG = CommonSingleton.class.getSimpleName();

    // 5 minutes in milliseconds
    private static final long MAX_DND_TIME = 300000L;

    /**
     * Created on the first getInstance() call and kept for the rest of the process.
     */
    private static CommonSingleton sSingleton;

    private boolean isInForeground = false;
    private boolean isSelfServiceDetailsOpened = false;
    private AppSettingPrefs appSettingPrefs;
    private ServerSettingPrefs serverSettingPrefs;
    private AmazonS3 awsUploadClient;
    private AmazonS3 awsAuditClient;
    /**
     * True until the first setServerSetting call, so only that first call derives mAppWorkStatus
     * from the settings' default recording mode.
     */
    private boolean isFirstSettingSet = true;
    private UploadFiles uploadFiles;
    /**
     * Stays -1 until setLastSyncTime is called.
     */
    private long mLastSyncTime = -1;
    private boolean isValidAPIVersion = false;
    private boolean isProduction = false;
    private boolean isCall = false;
    private boolean isStreaming = false;
    public VoipActiveCall voipAudio;
    private StreamActivityResult streamActivityResult;
    private int mCompressLevel = 100;
    private AudioStatusEnum globalAudioStatus = AudioStatusEnum.RECORDING;
    /**
     * Field initializers run in declaration order, so these two start as RECORDING copied from
     * globalAudioStatus. They must stay below it, since a forward reference to a field in an
     * initializer does not compile.
     */
    private AudioStatusEnum offlineAudioStatus = globalAudioStatus;
    private AudioStatusEnum onlineAudioStatus = globalAudioStatus;
    private boolean isRecording = false;
    private Video video;
    private int videoTimerValue;
    private Demonstration demonstration;
    private Demonstrations offlineDemonstration;
    private String mPackageName;
    private String mVersionCode;
    private DeviceName.DeviceInfo deviceInfo;
    /**
     * Selects which of the HD, MD or LD snapshot-behavior settings getSnapshotBehavior reads.
     */
    private StreamQualityMode mStreamQualityMode = StreamQualityMode.MD_MODE;
    /**
     * Cached server settings: loaded from preferences in init(), replaced by setServerSetting, and
     * filled lazily by getServerSetting and isServerSettingsExist.
     */
    private LvgSettings settings;
    public boolean isCallLast = false;
    /**
     * Holds -1 until the first setBatteryLevel call.
     */
    private AtomicInteger mBatteryLevel = new AtomicInteger(-1);
    public boolean isManualStoppedRecord;
    private boolean isArScreenActive;
    private boolean isNeedStartStreamForAR;
    /**
     * Starts offline; the first setServerSetting call may replace it with the settings' default
     * mode.
     */
    private WorkStatus mAppWorkStatus = WorkStatus.OFFLINE_MODE;
    private AtomicBoolean isFlashlight = new AtomicBoolean(false);
    private boolean isBatteryCharging = false;
    private boolean isStreamActivityOpen = false;

    /**
     * These atomic flags can be read and written from different threads without taking the
     * instance lock that the synchronized methods use.
     */
    private AtomicBoolean isSnapshoterBusy = new AtomicBoolean(false);
    private AtomicBoolean isPitchGauge = new AtomicBoolean(false);

    private AtomicBoolean isOnlineDataUploading = new AtomicBoolean(false);
    private AtomicBoolean isOfflineDataUploading = new AtomicBoolean(false);
    private AtomicBoolean isVOIPCall = new AtomicBoolean(false);

    private String uriDeepLink;
    /**
     * Maps an old remote claim id to its new one, is held only in memory, and is created on the
     * first store.
     */
    private Map<Integer, Integer> recentlyUpdatedClaims;
    LvgConf lvgConf;

    private BaseDeepLink baseDeepLink;
    /**
     * Used to turn the current demonstration into JSON for preferences and back.
     */
    private Gson gson = BaseModel.getGson();

    public boolean isNeedChooseDemoFlow;

    /***********************************************************************************************
     ****** Start standard methods *****************************************************************
     **********************************************************************************************/

    private CommonSingleton() {
    }

    /**
     * Creates the instance on first use; later calls return the same object.
     */
    public static CommonSingleton getInstance() {
        if (sSingleton == null) {
            sSingleton = new CommonSingleton();
        }
        return sSingleton;
    }

    private static NetworkInfo sNetworkInfo;

    /**
     * Lazily creates one NetworkInfo shared by all callers.
     */
    public static NetworkInfo getNetworkInfo() {
        if (sNetworkInfo == null) {
            sNetworkInfo = new NetworkInfo();
        }
        return sNetworkInfo;
    }

    private static StreamInfo sStreamInfo;


    /**
     * Lazily creates one StreamInfo shared by all callers.
     */
    public static StreamInfo getStreamInfo() {
        if (sStreamInfo == null) {
            sStreamInfo = new StreamInfo();
        }
        return sStreamInfo;
    }

    private static ExecutorService service;

    /**
     * All submitted tasks share one cached thread pool, created on the first call, and the
     * returned Future lets the caller wait for or cancel the task.
     */
    public static Future submit(Runnable runnable) {
        if (service == null) {
            service = Executors.newCachedThreadPool();
        }
        return service.submit(runnable);
    }

    /***********************************************************************************************
     ****** End standard methods *******************************************************************
     **********************************************************************************************/

    public static Debug getDebug() {
        return Debug.getInstance();
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    public void setIsForeground(boolean isInForeground) {
        this.isInForeground = isInForeground;
    }

    public boolean isSelfServiceDetailsOpened() {
        return isSelfServiceDetailsOpened;
    }

    public void setSelfServiceDetailsOpened(boolean selfServiceDetailsOpened) {
        isSelfServiceDetailsOpened = selfServiceDetailsOpened;
    }

    /**
     * A stored check-in time of 0 means none was recorded, which counts as not expired. Example:
     * with a 60000 ms timeout and the last check-in 70000 ms ago, 70000 > 60000 gives true. Needs
     * init() to have run, since appSettingPrefs is read directly.
     */
    public boolean isExpireCheckInTimestamp() {
        if (appSettingPrefs.getLastCheckInTime() ==
                0) {
            return false;
        }
        return (System.currentTimeMillis() - appSettingPrefs.getLastCheckInTime() >
                getServerSetting().getCheckInTimeoutMs());
    }

    /**
     * Stamps the current time; isExpireCheckInTimestamp measures elapsed time from this value.
     */
    public void updateCheckInTimestamp() {
        appSettingPrefs.setLastCheckInTime(System.currentTimeMillis());
    }

    /**
     * Runs init() lazily if the preference objects have not been built yet. Other methods in this
     * class read appSettingPrefs directly and rely on init() having already run.
     */
    public AppSettingPrefs getAppSetting() {
        if (appSettingPrefs == null)
            init();
        return appSettingPrefs;
    }

    /**
     * Builds both preference objects from the application context and loads the last persisted
     * server settings into the cache.
     */
    public void init() {
        Context context = LvgApplication.getContext();
        this.appSettingPrefs = StoreBox.create(context, AppSettingPrefs.class);
        this.serverSettingPrefs = StoreBox.create(context, ServerSettingPrefs.class);
        this.settings = serverSettingPrefs.getSettings();
    }

    public synchronized AmazonS3 getAwsUploadClient() {
        return awsUploadClient;
    }

    public synchronized AmazonS3 getAwsAuditClient() {
        return awsAuditClient;
    }

    public synchronized void setCurrentUploadFile(UploadFiles uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    /**
     * Matches two upload records by id; both records and both ids must be non-null. Comparing
     * longValue() avoids Long reference comparison, which would fail for equal ids held in
     * different boxed objects.
     */
    public synchronized boolean isUploadFileRecording(UploadFiles uploadFiles) {
        return this.uploadFiles != null && uploadFiles != null && this.uploadFiles.getId() != null && uploadFiles.getId() != null
                && this.uploadFiles.getId().longValue() == uploadFiles.getId().longValue();
    }

    /**
     * True while either the offline or the online data upload flag is set.
     */
    public synchronized boolean isUploading() {
        return isOfflineDataUploading.get() || isOnlineDataUploading.get();
    }

    public synchronized void setAwsUploadClient(AmazonS3 awsUploadClient) {
        this.awsUploadClient = awsUploadClient;
    }

    public synchronized void setAwsAuditClient(AmazonS3 awsAuditClient) {
        this.awsAuditClient = awsAuditClient;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public void setLastSyncTime(long mLastSyncTime) {
        this.mLastSyncTime = mLastSyncTime;
    }

    public boolean isValidAPIVersion() {
        return isValidAPIVersion;
    }

    public void setValidAPIVersion(boolean isValidAPIVersion) {
        this.isValidAPIVersion = isValidAPIVersion;
    }

    /**
     * The ticket id is kept in preferences, so it survives a process restart.
     */
    public Long getCurrentTicketId() {
        return appSettingPrefs.getTicketId();
    }

    public void setCurrentTicketId(Long ticketId) {
        appSettingPrefs.setTicketId(ticketId);
    }

    /**
     * Recomputes the level from the HD snapshot quality setting on every call, so a value passed
     * to setCompressLevel is replaced on the next read.
     */
    public int getCompressLevel() {
        LvgSettings settings = getServerSetting();
        mCompressLevel = settings != null ? settings.getSnapshotQualityHd().intValue() : 95;
        return mCompressLevel;
    }

    public void setCompressLevel(int mCompressLevel) {
        this.mCompressLevel = mCompressLevel;
    }

    /**
     * Records the stream start time in preferences.
     */
    public void startDemonstration() {
        appSettingPrefs.setBeginStreamTime(System.currentTimeMillis());
    }

    /**
     * Clears the current video and stored ID and records the end time, which isValidDemonstration
     * then measures against.
     */
    public void stopDemonstration() {
        video = null;
        appSettingPrefs.setID("");
        appSettingPrefs.setEndStreamTime(System.currentTimeMillis());
    }

    /**
     * Reuses the current offline demonstration only for the same claim and within MAX_DND_TIME of
     * its last update; otherwise it creates a new local one. Example: updated at 10:00:00, a call
     * at 10:04:59 for the same claim reuses it and refreshes updateAt, while a call at 10:05:00
     * creates a new one.
     */
    public Demonstrations startOfflineDemonstration(Claims claims) {
        if (offlineDemonstration == null) {
            offlineDemonstration = Demonstrations.createLocalDemonstration(claims);
            return offlineDemonstration;
        }
        // Claim ids are compared with equals because they are objects; the time check is strictly
        // less-than.
        if (offlineDemonstration.getClaims().getId().equals(claims.getId()) && System.currentTimeMillis() <
                offlineDemonstration.getUpdateAt().getTime() + MAX_DND_TIME) {
            // same claim within 5 minutes: reuse the demonstration
            offlineDemonstration.setUpdateAt(new Date());
            // Saving the refreshed updateAt restarts the five-minute window from now.
            offlineDemonstration.save();
        } else {
            offlineDemonstration = Demonstrations.createLocalDemonstration(claims);
        }
        return offlineDemonstration;
    }

    /**
     * The claims argument is ignored; this simply delegates to the no-argument form.
     */
    @Deprecated
    public Demonstrations stopOfflineDemonstration(Claims claims) {
        return stopOfflineDemonstration();
    }

    /**
     * Refreshes and saves the update time without clearing the demonstration, so a later start for
     * the same claim within the window can still reuse it. Returns null if none was started.
     */
    public Demonstrations stopOfflineDemonstration() {
        if (offlineDemonstration != null) {
            offlineDemonstration.setUpdateAt(new Date());
            offlineDemonstration.save();
        }
        return offlineDemonstration;
    }

    /**
     * Drops the in-memory offline demonstration, so the next start always creates a new one.
     */
    public void clearOfflineDemonstration() {
        offlineDemonstration = null;
    }

    /**
     * A demonstration stays valid while no more than MAX_DND_TIME has passed since the stored
     * stream end time; this check uses <=, unlike the strict < in the offline checks.
     */
    public boolean isValidDemonstration() {
        if (demonstration == null) {
            return false;
        }
        long endStreamTime = appSettingPrefs.getEndStreamTime();
        boolean isValid = (System.currentTimeMillis() - endStreamTime <= MAX_DND_TIME);
        return isValid;
    }

    /**
     * Applies the same same-claim and time-window test as startOfflineDemonstration, but without
     * changing anything.
     */
    public boolean isOfflineDemonstrationValid(Claims claims) {
        if (offlineDemonstration == null) {
            return false;
        }
        if (offlineDemonstration.getClaims().getId().equals(claims.getId()) && System.currentTimeMillis() <
                offlineDemonstration.getUpdateAt().getTime() + MAX_DND_TIME) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The current ticket's measurement unit wins. The server setting is used only when there is no
     * selected ticket or the ticket has no unit. The comparison with "metric" is case-sensitive.
     */
    public boolean isMetricEnabled() {
        Claims selectedCurrentTicket = Claims.getSelectedCurrentTicket();
        if (selectedCurrentTicket == null || selectedCurrentTicket.getMeasurementsSystemUnit() == null) {
            return getServerSetting() != null && getServerSetting().getMeasurementsSystemUnit().equals("metric");
        }
        return selectedCurrentTicket.getMeasurementsSystemUnit().equals("metric");
    }

    /**
     * Keeps the demonstration in memory and persists it as JSON so getDemonstration can restore it
     * after a restart; a null demonstration stores null. Any current video is cleared as well.
     */
    public void setDemonstration(Demonstration demonstration) {
        this.demonstration = demonstration;

        String jsonDemonstration = null;
        if (demonstration != null) {
            // The anonymous TypeToken subclass captures the Demonstration type for Gson.
            Type type = new TypeToken<Demonstration>() {
            }.getType();
            jsonDemonstration = gson.toJson(demonstration, type);
        }
        appSettingPrefs.setDemonstration(jsonDemonstration);
        video = null;
    }

    /**
     * After a restart the in-memory field is empty, so the demonstration is rebuilt from the
     * stored JSON once and then cached. Returns null when nothing is stored.
     */
    public Demonstration getDemonstration() {
        if (demonstration == null) {
            if (appSettingPrefs.getDemonstration() == null) {
                return null;
            }
            Type type = new TypeToken<Demonstration>() {
            }.getType();
            demonstration = gson.fromJson(appSettingPrefs.getDemonstration(), type);
        }
        return demonstration;
    }

    public synchronized void setVideoTimerValue(int videoTimerValue) {
        this.videoTimerValue = videoTimerValue;
    }

    public synchronized int getVideoTimerValue() {
        return videoTimerValue;
    }

    /**
     * Stamps the video's create date with the current time, so the argument must be non-null.
     */
    public void setVideo(Video video) {
        this.video = video;
        this.video.setCreateDate(System.currentTimeMillis());
    }

    public Video getVideo() {
        return video;
    }

    /**
     * The deep link is read from and written to preferences, not the uriDeepLink field.
     */
    public String getUriDeepLink() {
        return appSettingPrefs.getUriDeeplink();
    }

    public void setUriDeepLink(String uriDeepLink) {
        appSettingPrefs.setUriDeeplink(uriDeepLink);
    }

    public boolean isVOIPCall() {
        return isVOIPCall.get();
    }

    public void setVOIPCall(boolean isCall) {
        this.isVOIPCall.set(isCall);
    }

    public boolean isCall() {
        return isCall;
    }

    /**
     * Calls the audit start or stop only when the state changes from the value kept in isCallLast.
     * Example: setCall(true) twice logs startPhoneCall once, and a later setCall(false) logs
     * stopPhoneCall.
     */
    public void setCall(boolean isCall) {
        if (isCallLast != isCall) {
            if (isCall) {
                AuditMobileConnectivityLog.startPhoneCall();
            } else {
                AuditMobileConnectivityLog.stopPhoneCall();
            }
            isCallLast = isCall;
        }
        this.isCall = isCall;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    /**
     * Only the first call chooses the work mode, from the default recording mode, forced to
     * OFFLINE_MODE when the settings allow offline recording only. Later calls keep whatever mode
     * is current. Needs init() to have run for serverSettingPrefs.
     */
    public synchronized void setServerSetting(LvgSettings settings) {
        if (isFirstSettingSet) {
            mAppWorkStatus = settings.getDefaultRecordingMode();
            if (settings.isOfflineRecordingOnly()) mAppWorkStatus = WorkStatus.OFFLINE_MODE;
        }
        isFirstSettingSet = false;

        this.settings = settings;
        // Persists the settings so init() can reload them on the next start.
        serverSettingPrefs.setSetSettings(settings);
    }

    @NonNull
    public LvgSettings getServerSetting() {
        if (settings == null) {
            settings = getServerSettingByUserSession();
            if (settings == null) {
                settings = Settings.findSettings(null, null);
            }
            if (settings == null) {
                throw new LvgSettingIsNull();
            }
        }
        return settings;
    }

    /**
     * With no session it looks up global settings. With a session it looks up that user's settings
     * and also stores the result in the cached field, even when it is null.
     */
    @Nullable
    public LvgSettings getServerSettingByUserSession() {
        Session session = SessionPrefs.getSession();
        if (session == null) {
            return Settings.findSettings(null, null);
        } else {
            return settings = Settings.findSettings("user", session.getId());
        }
    }

    public void setStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    /**
     * Reads the part before the first "x" of the HD resolution; example: "1280x720" gives
     * substring(0, 4) = "1280". A null value or one without "x" gives 1080. A non-numeric part
     * throws NumberFormatException.
     */
    public int getSnapshotWidth() {
        String snapshotResolutionHd = getServerSetting().getSnapshotResolutionHd();
        if (snapshotResolutionHd == null || !snapshotResolutionHd.contains("x"))
            return 1080;
        else
            return Integer.parseInt(snapshotResolutionHd.substring(0, snapshotResolutionHd.indexOf("x")));
    }

    /**
     * Reads the part after the first "x"; example: "1280x720" gives "720". A null value or one
     * without "x" gives 1920.
     */
    public int getSnapshotHeight() {
        String snapshotResolutionHd = getServerSetting().getSnapshotResolutionHd();
        if (snapshotResolutionHd == null || !snapshotResolutionHd.contains("x"))
            return 1920;
        else
            return Integer.parseInt(snapshotResolutionHd.substring(snapshotResolutionHd.indexOf("x") + 1));
    }

    public void setStreamActivityResult(StreamActivityResult streamActivityResult) {
        this.streamActivityResult = streamActivityResult;
    }

    /**
     * Returns an empty string instead of null when no package name has been set.
     */
    public String getPackageName() {
        return mPackageName == null ? "" : mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getVersionCode() {
        return mVersionCode == null ? "" : mVersionCode;
    }

    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    public boolean isProduction() {
        return isProduction;
    }

    public void setProduction(boolean production) {
        isProduction = production;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public VoipActiveCall getVoipAudio() {
        return voipAudio;
    }

    public void setVoipAudio(VoipActiveCall voipAudio) {
        this.voipAudio = voipAudio;
    }

    /**
     * Leaves every status untouched while global audio is disabled, and never changes a mode
     * already set to DISABLE_AUDIO. Example: with online DISABLE_AUDIO and offline RECORDING,
     * passing false disables offline too. Passing true afterwards re-enables neither; only the
     * per-mode setters can.
     */
    public void updateIsAudioEnable(boolean isEnable) {
        AudioStatusEnum audioStatusEnum = isEnable ? AudioStatusEnum.RECORDING : AudioStatusEnum.DISABLE_AUDIO;
        // statuses are left unchanged while audio is disabled globally or per mode
        if (this.globalAudioStatus != AudioStatusEnum.DISABLE_AUDIO) {
            if (onlineAudioStatus != AudioStatusEnum.DISABLE_AUDIO) {
                this.onlineAudioStatus = audioStatusEnum;
            }
            if (offlineAudioStatus != AudioStatusEnum.DISABLE_AUDIO) {
                this.offlineAudioStatus = audioStatusEnum;
            }
        }
    }

    public AudioStatusEnum getOnlineAudioStatus() {
        // a globally disabled audio status takes precedence
        if (this.globalAudioStatus == AudioStatusEnum.DISABLE_AUDIO) {
            return globalAudioStatus;
        }
        return onlineAudioStatus;
    }

    public AudioStatusEnum getOfflineAudioStatus() {
        // a globally disabled audio status takes precedence
        if (this.globalAudioStatus == AudioStatusEnum.DISABLE_AUDIO) {
            return globalAudioStatus;
        }
        return offlineAudioStatus;
    }

    public AudioStatusEnum getGlobalAudioStatus() {
        return globalAudioStatus;
    }

    public DeviceName.DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceName.DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Nullable
    public StreamActivityResult getStreamActivityResult() {
        return streamActivityResult;
    }

    public StreamQualityMode getStreamQualityMode() {
        return mStreamQualityMode;
    }

    public void setStreamQualityMode(StreamQualityMode streamQualityMode) {
        this.mStreamQualityMode = streamQualityMode;
    }

    public boolean isManualManualStoppedRecord() {
        return isManualStoppedRecord;
    }

    public void setManualStoppedRecord(boolean isRecord) {
        this.isManualStoppedRecord = isRecord;
    }

    public boolean isArScreenActive() {
        return isArScreenActive;
    }

    public void setArScreenActive(boolean arScreenActive) {
        isArScreenActive = arScreenActive;
    }

    public boolean isNeedStartStreamForAR() {
        return isNeedStartStreamForAR;
    }

    public void setNeedStartStreamForAR(boolean isNeedStartStreamForAR) {
        this.isNeedStartStreamForAR = isNeedStartStreamForAR;
    }

    /**
     * Beta counts as staging here. lvgConf must have been set through setLvgConf first.
     */
    public boolean isStagingEnvironment() {
        return LvgConf.Environment.STAGING == lvgConf.getEnvironment() || LvgConf.Environment.BETA == lvgConf.getEnvironment();
    }

    /**
     * The BASE library variant always works online, whatever mode is stored.
     */
    public WorkStatus getAppWorkStatus() {
        if (getInstance().getAppType() == LibraryVariants.BASE) return WorkStatus.ONLINE_MODE;
        return mAppWorkStatus;
    }

    public LibraryVariants getAppType() {
        return LvgAppTypeSettings.LIBRARY_VARIANT;
    }

    /**
     * The change is logged before the check runs. Unless the configuration forces manual mode
     * switching, asking for ONLINE_MODE while the server allows offline recording only throws a
     * RuntimeException and leaves the mode unchanged.
     */
    public void setAppWorkStatus(WorkStatus mAppWorkStatus) {
        if (this.mAppWorkStatus != mAppWorkStatus) {
            Log.d(TAG, "Change work status from:" + this.mAppWorkStatus.name() + " to " + mAppWorkStatus.name());
        }
        if (!getLvgConf().isForceManualSwitchRecordMode() &&
                getServerSetting().isOfflineRecordingOnly() && mAppWorkStatus == WorkStatus.ONLINE_MODE)
            throw new RuntimeException("Offline mode allow only, try set online mode");

        this.mAppWorkStatus = mAppWorkStatus;
    }

    public boolean isFlashlight() {
        return isFlashlight.get();
    }

    public void setIsFlashlight(boolean isFlashlight) {
        this.isFlashlight.set(isFlashlight);
    }

    public boolean isBatteryCharging() {
        return isBatteryCharging;
    }

    public void setBatteryCharging(boolean batteryCharging) {
        isBatteryCharging = batteryCharging;
    }

    public int getBatteryLevel() {
        return mBatteryLevel.get();
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel.set(batteryLevel);
    }

    /**
     * Returns null when no FCM token is available. Otherwise the card reports the flashlight and
     * GPS states as "ON" or "OFF".
     */
    @Nullable
    public RemoteActivationRequest getRemoteActivationRequest() {
        String fcmToken = FCM.getInstance().getToken();
        if (TextUtils.isEmpty(fcmToken)) {
            return null;
        }
        RemoteActivationRequest card = RemoteActivationRequest.create(fcmToken);
        boolean flashlight = isFlashlight();
        card.state.flashlight = flashlight ? "ON" : "OFF";
        isSnapshoterBusy();
        card.state.snapshoter = "READY";
        boolean isEnabledGPS = LvgLocationManager.isEnabledGPS();
        card.state.gps = isEnabledGPS ? "ON" : "OFF";
        return card;
    }

    /**
     * A stored time of 0 means no command has been received yet, and is shown as "never".
     */
    public String getFcmLastCommandDateAsString() {
        long fcmLastCommandTime = appSettingPrefs.getFcmLastCommandDateAsLong();
        if (fcmLastCommandTime == 0) {
            return "never";
        }
        return DateUtilities.getLongDateAsString("yyyy-MM-dd HH:mm:ss", fcmLastCommandTime);
    }

    public String getFcmLastCommandType() {
        String fcmCommandTypeString = appSettingPrefs.getFcmLastCommandType();
        if (fcmCommandTypeString == null)
            return "";
        return fcmCommandTypeString;
    }

    /**
     * The date is updated only for a non-null command type, so clearing the type keeps the
     * previous date.
     */
    public void setFcmLastCommand(String commandType) {
        appSettingPrefs.setFcmLastCommandType(commandType);
        if (commandType != null) {
            appSettingPrefs.setFcmLastCommandDateAsLong(System.currentTimeMillis());
        }
    }

    /**
     * A stored time of 0 is shown as "never".
     */
    public String getFcmLastVoipDateAsString() {
        long lastVoipdDateAsLong = appSettingPrefs.getFcmLastVoipDate();
        if (lastVoipdDateAsLong == 0) {
            return "never";
        }
        return DateUtilities.getLongDateAsString("yyyy-MM-dd HH:mm:ss", lastVoipdDateAsLong);
    }

    public void setFcmLastVoip() {
        appSettingPrefs.setFcmLastVoipDate(System.currentTimeMillis());
    }

    public void streamActivityOpen() {
        isStreamActivityOpen = true;
    }

    public void streamActivityClose() {
        isStreamActivityOpen = false;
    }

    public boolean isStreamActivityOpen() {
        return isStreamActivityOpen;
    }

    public boolean isSnapshoterBusy() {
        return isSnapshoterBusy.get();
    }

    public void setSnapshoterBusy(boolean isSnapshoterBusy) {
        this.isSnapshoterBusy.set(isSnapshoterBusy);
    }

    public boolean isPitchGauge() {
        return isPitchGauge.get();
    }

    public void setIsPitchGauge(boolean isPitchGauge) {
        this.isPitchGauge.set(isPitchGauge);
    }

    public boolean isOnlineDataUploading() {
        return isOnlineDataUploading.get();
    }

    public void setOnlineDataUploading(boolean isUploading) {
        this.isOnlineDataUploading.set(isUploading);
    }

    public boolean isOfflineDataUploading() {
        return isOfflineDataUploading.get();
    }

    public void setOfflineDataUploading(boolean isUploading) {
        this.isOfflineDataUploading.set(isUploading);
    }

    public void setOfflineLastRecord(long offlineLastRecord) {
        appSettingPrefs.setOfflineLastRecord(offlineLastRecord);
    }

    public void setOnlineAudioStatus(AudioStatusEnum onlineAudioStatus) {
        this.onlineAudioStatus = onlineAudioStatus;
    }

    public void setOfflineAudioStatus(AudioStatusEnum offlineAudioStatus) {
        this.offlineAudioStatus = offlineAudioStatus;
    }

    public BaseDeepLink getBaseDeepLink() {
        return baseDeepLink;
    }

    public void setBaseDeepLink(BaseDeepLink baseDeepLink) {
        this.baseDeepLink = baseDeepLink;
    }

    public boolean isNeedChooseDemoFlow() {
        return isNeedChooseDemoFlow;
    }

    public void setNeedChooseDemoFlow(boolean needChooseDemoFlow) {
        isNeedChooseDemoFlow = needChooseDemoFlow;
    }

    /**
     * The first call stores the current time as the first start date, so every later call returns
     * that same moment.
     */
    public String getAppFirstStartDateAsString() {
        long firstStartDate = appSettingPrefs.getFirstStartDateAsLong();
        if (firstStartDate == 0) {
            firstStartDate = System.currentTimeMillis();
            appSettingPrefs.setFirstStartDateAsLong(firstStartDate);
        }
        return DateUtilities.getLongDateAsString("yyyy-MM-dd HH:mm:ss", firstStartDate);
    }

    /**
     * Does a read-modify-write of a JSON map from ticket id to date string kept in preferences. A
     * null ticket id is ignored, and storing the same ticket again overwrites its date.
     */
    public void storeInspectionDatetimeForTicket(Integer ticketId, String inspectionDate) {
        if (ticketId == null) {
            // nothing here
            return;
        }

        // Map keys are strings; ticket 42 becomes "42".
        String key = "" + ticketId;

        // load existing data
        Map<String, String> dateMap = null;
        String json2 = getAppSetting().getInspectionDatetimeMapAsJson();
        Type targetMapType2 = new TypeToken<Map<String, String>>() {
        }.getType();
        // Missing or empty JSON starts a new map, so the first store creates it.
        if (!TextUtils.isEmpty(json2)) {
            dateMap = BaseModel.getGson().fromJson(json2, targetMapType2);
        }
        if (dateMap == null) {
            dateMap = new HashMap<>();
        }

        dateMap.put(key, inspectionDate);
        String json = BaseModel.getGson().toJson(dateMap, targetMapType2);
        getAppSetting().setInspectionDatetimeMapAsJson(json);
    }

    /**
     * Returns null when no map is stored, the ticket has no entry, or its stored value is null.
     * Otherwise the string is parsed with the server date format.
     */
    @Nullable
    public Date getInspectionDateTimeForTicket(int ticketId) {
        String key = "" + ticketId;

        String json2 = getAppSetting().getInspectionDatetimeMapAsJson();
        if (TextUtils.isEmpty(json2)) {
            return null;
        }
        Type targetMapType2 = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> dateMap = BaseModel.getGson().fromJson(json2, targetMapType2);
        if (dateMap.containsKey(key)) {
            String sd = dateMap.get(key);
            return sd == null ? null : DateUtils.parseDateFromServerFormat(sd);
        } else {
            return null;
        }
    }

    /**
     * The lint warning about HashMap with Integer keys is suppressed for this map.
     */
    @SuppressLint("UseSparseArrays")
    public void storeRecentlyUpdatedClaims(int oldRemoteId, int newRemoteId) {
        if (recentlyUpdatedClaims == null)
            recentlyUpdatedClaims = new HashMap<>();

        recentlyUpdatedClaims.put(oldRemoteId, newRemoteId);
    }

    /**
     * Returns -1 when the old id has no recorded replacement or no map exists yet.
     */
    public int getNewRemoteIdFromRecentlyUpdatedClaim(int oldRemoteId) {
        if (recentlyUpdatedClaims != null && recentlyUpdatedClaims.containsKey(oldRemoteId)) {
            final Integer remoteId = recentlyUpdatedClaims.get(oldRemoteId);
            if (remoteId != null) {
                return remoteId;
            }
        }
        return -1;
    }

    public LvgConf getLvgConf() {
        return lvgConf;
    }

    public void setLvgConf(LvgConf lvgConf) {
        this.lvgConf = lvgConf;
    }

    /**
     * Decides whether snapshots are taken while the stream keeps running or the stream pauses for
     * them.
     */
    public enum SnapshotBehavior {
        SNAPSHOT_IN_BACKGROUND,
        PAUSE_FOR_SNAPSHOT
    }

    /**
     * Picks the behavior string for the current quality mode. An empty string or
     * "snapshots_in_background" in any letter case means SNAPSHOT_IN_BACKGROUND; any other
     * non-empty value, such as "pause", means PAUSE_FOR_SNAPSHOT.
     */
    public SnapshotBehavior getSnapshotBehavior() {
        LvgSettings serverSetting = getServerSetting();
        if (serverSetting == null || mStreamQualityMode == null) {
            return SnapshotBehavior.SNAPSHOT_IN_BACKGROUND;
        }
        String qualitySetting;
        switch (mStreamQualityMode) {
            case HD_MODE:
                qualitySetting = serverSetting.getSnapshotBehaviorHd();
                break;
            case MD_MODE:
                qualitySetting = serverSetting.getSnapshotBehaviorMd();
                break;
            case LD_MODE:
                qualitySetting = serverSetting.getSnapshotBehaviorLd();
                break;
            default:
                qualitySetting = "snapshots_in_background";
        }
        if (TextUtils.isEmpty(qualitySetting)) {
            return SnapshotBehavior.SNAPSHOT_IN_BACKGROUND;
        }
        if ("snapshots_in_background".equalsIgnoreCase(qualitySetting)) {
            return SnapshotBehavior.SNAPSHOT_IN_BACKGROUND;
        } else {
            return SnapshotBehavior.PAUSE_FOR_SNAPSHOT;
        }
    }

    /**
     * Looks only at the cached field or the global settings, not the session user's, and caches
     * what it finds.
     */
    public boolean isServerSettingsExist() {
        if (settings != null) {
            return true;
        }
        settings = Settings.findSettings(null, null);
        return settings != null;
    }
}
