/*
 * Runs the life of one live RTMP video stream for an activity. A toggle event leads to
 * networkRequest, which fetches server settings, reuses or creates a demonstration, creates a
 * video record, builds an RTMP URL and passes it with a quality profile to the subclass through
 * onBaseStartStream. Stop requests come back as EventStopStream events in processStopStream, which
 * reports the reason to the server, tears the stream down with stopStream, and then either shows
 * an alert or restarts at another quality. Heartbeats and a shared static timer feed this loop:
 * slow pings or low latency levels lower the quality, fast pings in MD raise it, and 60 minutes
 * ends the session. Most state lives in CommonSingleton, so isStreaming reads the singleton flag
 * and not the local streamState field.
 */
package com.zalrotia.sdk.helpers.online.stream;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.activities.events.EventDebugLog;
import com.zalrotia.sdk.activities.events.EventHeartbeat;
import com.zalrotia.sdk.activities.events.EventStartStream;
import com.zalrotia.sdk.activities.events.EventStopStream;
import com.zalrotia.sdk.activities.events.EventToggleStream;
import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.activities.models.StreamActivityResult;
import com.zalrotia.sdk.constants.LibraryVariants;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.PhotoFiles;
import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.helpers.DebugStream;
import com.zalrotia.sdk.helpers.UIStream;
import com.zalrotia.sdk.helpers.online.HeartbeatManager;
import com.zalrotia.sdk.helpers.online.ServerStreamStatusNotify;
import com.zalrotia.sdk.helpers.online.StreamState;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.helpers.online.quality.StreamQualitySettings;
import com.zalrotia.sdk.helpers.online.stream.demonstration.BaseDemonstrationManager;
import com.zalrotia.sdk.helpers.online.stream.demonstration.DisplayStreamDemonstrationManager;
import com.zalrotia.sdk.log.audit3.Audit;
import com.zalrotia.sdk.log.audit3.JSONAudit;
import com.zalrotia.sdk.log.audit3.mobile.AuditMobileConnectivityLog;
import com.zalrotia.sdk.managers.TimerManager;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.Log;
import com.zalrotia.sdk.utils.LvgAppTypeSettings;
import com.zalrotia.sdk.utils.NativeSoundHandler;
import com.zalrotia.sdk.voip.VoipController;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.helpers.RxCallable;

import d.d.c.e.b_2;
import d.d.c.f.b.g_2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Date;

import restmodule.models.Demonstration;
import restmodule.models.Video;
import restmodule.net.Rest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseStream extends UIStream
    implements b_2, LifecycleObserver {
  /**
   * Static, so every instance shares one timer. The constructor creates it only once and each new
   * instance replaces the tick listener, so ticks reach the most recently constructed stream.
   */
  protected static TimerManager timerManager;
  private static final String TAG = BaseStream.class.getSimpleName() + "Debug";
  /**
   * Holds the state seen when snapshot processing started, so SNAPSHOT_PROCESS_STOP restarts only
   * a stream that was STREAMING before.
   */
  private StreamState currentState;
  public String photoTag;
  /**
   * objectType and objectId scope the settings request. They are set only when a ticket is found
   * and are never cleared here, so a later request with no ticket still sends the previous ticket.
   */
  private String objectType = null;
  private Integer objectId = null;
  /**
   * Counts consecutive heartbeats whose latency level is 1 or lower; the fifth one in a row forces
   * a quality decrease.
   */
  private int stopCount = 0;
  /**
   * Counts quality changes attempted while already in LD_MODE; any change made from a higher mode
   * resets it to zero.
   */
  private int restartCounter = 0;
  /**
   * Set to ADJUST_STREAM_STOP while a quality restart reconnects, so onConnectionSuccessRtmp posts
   * the adjust-stop UI update once and then clears it.
   */
  private EventToggleStream.Event streamEvent = null;
  protected boolean isProcessingSnapshot = false;
  /**
   * Disposed on pause and recreated on resume, because a disposed CompositeDisposable immediately
   * disposes anything later added to it.
   */
  private io.reactivex.disposables.CompositeDisposable pauseDisposable = new io.reactivex.disposables.CompositeDisposable();

  //max timeout for processing change quality heartbeat
  // 60*1000 = 1 min
  private int CHANGE_TO_HD_TIMEOUT = 60 * 1000;
  //heartbeat ping below which MD mode may switch to HD mode
  private int MINIMAL_HEARTBEAT_PING_TO_HD = 350;

  /**
   * The local state used by getStreamState and the UI. changeStreamState sets the singleton
   * streaming flag only for STREAMING, so this field and isStreaming can disagree.
   */
  private StreamState streamState;

  protected AppCompatActivity activity;
  protected HeartbeatManager heartbeatManager;
  /**
   * Not assigned in this class. onResume and startAfterTicketUpdate call it directly, so it must
   * be set before the activity resumes or a stream starts.
   */
  public BaseDemonstrationManager demonstrationManager;

  /**
   * Callback that updateTicketIfLocal runs after the selected ticket has been synced with the
   * server.
   */
  protected interface onUpdateTicket {
    void update();
  }

  /**
   * Registers itself as a lifecycle observer, so ON_PAUSE and ON_RESUME reach onLiveCyclePause and
   * onLiveCycleResume. It stores the device ANDROID_ID in the app settings, starts in NOT_STREAM
   * and points the shared timer at this instance's tick handler.
   */
  public BaseStream(AppCompatActivity activity) {
    this.activity = activity;
    activity.getLifecycle()
        .addObserver(this);

    String android_id = Settings.Secure.getString(activity.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    CommonSingleton.getInstance()
        .getAppSetting()
        .setUidDevice(android_id);
    EventDebugLog.postLogMessage("Configuration stream client");

    heartbeatManager = new HeartbeatManager();
    streamState = StreamState.NOT_STREAM;
    if (timerManager == null) {
      timerManager = new TimerManager();
    }
    // Replaces any listener that an earlier instance set on the shared timer.
    timerManager.setOnTimer(this::handleTimerTick);
  }

  /**
   * Restarts the stream at a new mode through an adjust cycle. Outside LD_MODE it stores the mode
   * and posts an adjust start. In LD_MODE the mode is not stored: the first request restarts at
   * LD, and the second in a row locks HD and stops the stream. For example, two decreases at LD
   * give counter 1 and a restart, then counter 2, a CHANGE_QUALITY_REASON stop and a reset to 0.
   * When not streaming, it only logs.
   */
  private void changeQualityStream(StreamQualityMode mode) {
    DebugStream.toLog("Change quality:" + CommonSingleton.getInstance()
        .getStreamQualityMode()
        .getModeName() + "->" + mode.getModeName());
    if (isStreaming()) {
      StreamQualityMode m1 = CommonSingleton.getInstance()
          .getStreamQualityMode();
      StreamQualityMode m2 = StreamQualityMode.HD_MODE;
      // Only a step down out of HD_MODE sets the lock; the lock then stops processHeartBeat from
      // raising MD back to HD.
      if (m1 == m2 && mode != m2) {
        StreamQualityMode.setLockHDQuality(true);
      }

      if (CommonSingleton.getInstance()
          .getStreamQualityMode() != StreamQualityMode.LD_MODE) {
        restartCounter = 0;
        CommonSingleton.getInstance()
            .setStreamQualityMode(mode);
        EventToggleStream.postAdjustStart();
      } else {
        restartCounter++;
        if (restartCounter >= 2) {
          // Lock HD quality and give up on the stream
          StreamQualityMode.setLockHDQuality(true);
          EventStopStream.stopStream(EventStopStream.Reason.CHANGE_QUALITY_REASON,
              EventStopStream.Source.CHANGE_QUALITY);
          restartCounter = 0;
        } else {
          EventToggleStream.postAdjustStart();
        }
      }
    }
    DebugStream.toLog(
        "Set current quality:" + mode.getModeName());
  }

  /**
   * Second step of networkRequest. It audits the demonstration, resets the stream stats, stores
   * the demonstration as current, records the sync time and sets STARTING_STREAM. It then returns
   * a source that creates the video record on the computation scheduler.
   */
  private ObservableSource<Video> requestVideo(Demonstration d)
      throws Exception {
    JSONAudit auditDemonstration =
        JSONAudit.create()
            .level("tenant")
            .objectType("Demonstration")
            .objectId(Integer.toString(d.getId()))
            .eventType("create")
            .eventStatus("success");
    Audit.add(auditDemonstration);

    CommonSingleton.getStreamInfo()
        .reset();
    CommonSingleton.getInstance()
        .setDemonstration(d);
    CommonSingleton.getInstance()
        .setLastSyncTime(System.currentTimeMillis());
    changeStreamState(StreamState.STARTING_STREAM);
    Integer number = CommonSingleton.getInstance()
        .getDemonstration()
        .getId();
    StreamQualityMode mode = CommonSingleton.getInstance()
        .getStreamQualityMode();
    // The quality mode read here goes into the video request, so any mode change has to happen
    // before networkRequest runs.
    Video settingVideo = Video.create(number, mode);
    return Observable.fromCallable(new RxCallable.GetVideo(settingVideo))
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
  }

  private void onVideoReceived(Video video)
      throws Exception {
    CommonSingleton.getInstance()
        .setVideo(video);
    Audit.add(JSONAudit.create()
        .level("tenant")
        .objectType("Video")
        .objectId(Integer.toString(video.getId()))
        .eventType("create")
        .eventStatus("success"));

    String videoUuid = video.getVideoUUID();
    // This default URL is built on every call, even when the video's own settings replace it.
    String defaultStreamUrl =
        "rtmp://" +
            CommonSingleton.getInstance()
                .getServerSetting()
                .getStreamingServerHost() + ":" +
                CommonSingleton.getInstance()
                    .getServerSetting()
                    .getStreamingServerPort() +
                "/live/" + videoUuid;
    String streamUrl;
    if (video.isSettingValid()) {
      streamUrl =
          "rtmp://" + video.getSettings()
              .getStreamingServerHost() + ":" +
              video.getSettings()
                  .getStreamingServerPort() + "/live/"
              + videoUuid;
    } else {
      streamUrl = defaultStreamUrl;
    }
    startStream(streamUrl);
  }

  /**
   * Ignores ticks while no demonstration is set. Otherwise it lets the subclass react first, then
   * copies the minutes and the session seconds into shared state (90500 ms gives 90) and pushes
   * bitrate and duration to the UI. Each tick at minute 60 or later posts a timeout stop.
   */
  private void handleTimerTick(TimerManager.TimerMessage timer) {
    if (CommonSingleton.getInstance()
        .getDemonstration() == null) {
      return;
    }
    onTimer(timer);
    CommonSingleton.getStreamInfo()
        .setDuration(timer.minutes);
    CommonSingleton.getInstance()
        .setVideoTimerValue((int) (timer.sessionDuration / 1000));
    EventDebugLog.postLogBitrate(CommonSingleton.getStreamInfo()
        .getBitrate());
    EventUpdateUI.postUpdateStreamInfo(timer.durationStr, timer.seconds,
        CommonSingleton.getInstance()
            .getDemonstration()
            .getCode());

    if (timer.minutes >= 60) {
      EventStopStream.stopStream(EventStopStream.Reason.TIMEOUT_ACTION_REASON,
          EventStopStream.Source.TIMER);
    }
  }

  /**
   * Disposes pending work and stops an active stream. It then sets the streaming flag to true
   * again when a demonstration is still set, so onResume sees isStreaming and can offer to resume.
   * Finally it starts the upload job.
   */
  private void onPause() {
    DebugStream.toLog("Pause activity");
    pauseDisposable.dispose();
    if (isStreaming()) {
      stopStream();
      CommonSingleton.getInstance()
          .setStreaming(
              CommonSingleton.getInstance()
                  .getDemonstration() != null);
    }
    g_2.a()
        .i();

    LvgUploadJobService.startImmediately(TAG);
  }

  /**
   * Registers the transport callback. The callback copies sent bytes and the start timestamp into
   * stream info, calls onStartStream when the frame state is 2, and forwards its stop to
   * onStopStream. After that, onResume decides whether to offer resuming the interrupted stream.
   */
  private void onResume() {
    DebugStream.toLog("Resume activity");
    g_2.a()
        .c(new g_2.a_2() {

          @Override
          public void sendTCPData(long bytes, long time) {
            CommonSingleton.getStreamInfo()
                .setSentVideoData(bytes);
            CommonSingleton.getStreamInfo()
                .setStartStreamTimeStamp(time);
          }

          @Override
          public void startSendFrame(
              int frameState) {
            if (2 == frameState) {
              BaseStream.this.onStartStream();
            }
          }

          @Override
          public void networkTCPTimeOut() {
          }

          @Override
          public void stopStream() {
            BaseStream.this.onStopStream();
          }
        });

    if (LibraryVariants.BASE == CommonSingleton.getInstance()
        .getAppType()) {
      EventUpdateUI.postUpdateSnapshotUploadCount();
    }

    // Both the streaming flag kept by onPause and a valid demonstration are needed before the
    // resume dialog can appear.
    boolean needShowResumeDemoDialog =
        CommonSingleton.getInstance()
            .isStreaming() &&
            CommonSingleton.getInstance()
                .isValidDemonstration();
    // Recreated here because onPause disposed it.
    if (pauseDisposable.isDisposed()) {
      pauseDisposable = new io.reactivex.disposables.CompositeDisposable();
    }
    // Skips the dialog when there is nothing to resume, when the manager asked to ignore it (the
    // flag is cleared here, so it covers only this resume), or when the demonstration-choice flow
    // is pending.
    if (!needShowResumeDemoDialog
        || demonstrationManager.isIgnoreShowResumeStreamDialog()
        || CommonSingleton.getInstance()
            .isNeedChooseDemoFlow()) {
      demonstrationManager.setIgnoreShowResumeStreamDialog(false);
      demonstrationManager.onResume();
      return;
    }

    LvgDialogs.showResumeStreamDialog(activity, "ResumeStreamDialog",
        new LvgDialogs.OnOkAndCancel() {
          // Display-type managers restart through EventStartStream. Others call networkRequest
          // directly, which reuses the stored demonstration if it is still valid.
          @Override
          public void ok() {
            NativeSoundHandler.playSound(2);
            if (demonstrationManager instanceof DisplayStreamDemonstrationManager) {
              EventStartStream.post();
              return;
            }
            networkRequest();
          }

          // Declining ends and clears the demonstration and the streaming flag, prompts for
          // snapshot uploads and resets the stream button.
          @Override
          public void cancel() {
            CommonSingleton.getInstance()
                .stopDemonstration();
            CommonSingleton.getInstance()
                .setDemonstration(null);
            CommonSingleton.getInstance()
                .setStreaming(false);
            EventUpdateUI.postShowDialogSnapshotUploadAlert();
            EventUpdateUI.postUIUpdateStreamBtn(StreamState.NOT_STREAM);
          }
        });
  }

  /**
   * PRO start path, run only after the ticket sync succeeds.
   */
  private void startAfterTicketUpdate() {
    changeStreamState(StreamState.STARTING_STREAM);
    demonstrationManager.onStartStream();
    networkRequest();
  }

  /**
   * Resets the stats and counts one more video in the activity result, creating the result on
   * first use. It then looks up the Quality for the current mode and hands it with the URL to the
   * subclass.
   */
  private void startStream(String url) {
    CommonSingleton.getStreamInfo()
        .reset();
    StreamActivityResult result = CommonSingleton.getInstance()
        .getStreamActivityResult();
    if (result == null) {
      result = new StreamActivityResult();
      result.incVideoCount();
      CommonSingleton.getInstance()
          .setStreamActivityResult(result);
    } else {
      result.incVideoCount();
    }
    AuditMobileConnectivityLog.startStream();
    Quality quality = StreamQualitySettings.getInstance()
        .getQuality(CommonSingleton.getInstance()
            .getStreamQualityMode());
    DebugStream.toLog(
        "Start stream with quality -> " + quality.getVideoBitrate() +
            " Tag -> " +
            CommonSingleton.getInstance()
                .getStreamQualityMode());
    onBaseStartStream(quality, url);
  }

  /**
   * Only STREAMING changes the singleton flag. Code that stops a stream must clear the flag itself
   * with setStreaming(false). The UI event is posted for every state.
   */
  public void changeStreamState(StreamState state) {
    streamState = state;
    switch (state) {
      case STREAMING:
        CommonSingleton.getInstance()
            .setStreaming(true);
        break;
    }

    EventUpdateUI.postUIUpdateStreamBtn(state);
  }

  public StreamState getStreamState() {
    return streamState;
  }

  @Override
  public boolean isProcessingSnapshot() {
    return isProcessingSnapshot;
  }

  protected abstract boolean isStreamerNull();

  @Override
  public boolean isStreaming() {
    return CommonSingleton.getInstance()
        .isStreaming();
  }

  @SuppressLint("CheckResult")
  protected void networkRequest() {
    Log.d(TAG, "will do networkRequest");
    if (CommonSingleton.getInstance()
        .getAppType() == LibraryVariants.PRO) {

      Claims ticket = Claims.getSelectedCurrentTicket();
      //only tickets known to the server
      if (ticket != null) {
        if (!ticket.isLocal()) {
          objectType = "ticket";
          objectId = ticket.getTicketId();
        }
      }
    }
    if (CommonSingleton.getInstance()
        .getAppType() == LibraryVariants.BASE &&
        VoipController.getPrefs()
            .getTicketId() != null) {
      objectType = "ticket";
      objectId = VoipController.getPrefs()
          .getTicketId();
    }
    DebugStream.toLog(
        "Get setting: object -> " + objectType + " objectId ->" +
            objectId);
    Observable.fromCallable(new RxCallable.GetSettings(objectType, objectId))
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .flatMap(settings -> {
          DebugStream.toLog("Get setting: success");
          CommonSingleton.getInstance()
              .setServerSetting(settings);
          DebugStream.toLog("Update quality");
          StreamQualitySettings.getInstance()
              .update();
          DebugStream.toLog("Validate demonstration");
          if (CommonSingleton.getInstance()
              .isValidDemonstration()) {
            DebugStream.toLog("Valid, get last demonstration ");
            return Observable.fromCallable(new RxCallable<>(
                CommonSingleton.getInstance()
                    .getDemonstration()));
          } else {
            // The timer is prepared only on this branch, so a reused demonstration skips the
            // preparation.
            timerManager.prepare();
            DebugStream.toLog(
                "Invalid or new demonstration, get new " +
                    "demonstration ");
            return Observable.fromCallable(
                new RxCallable.GetDemonstration(
                    Claims.getSelectedCurrentTicket(), new Date()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
          }
        })
        .flatMap(demo -> {
          return requestVideo(demo);
        })
        .subscribe(this::onVideoReceived, error -> {

          // A SESSION_REASON stop is posted for every error before the kind-specific stop below,
          // so processStopStream handles two stops for one failure.
          EventStopStream.Reason reason;
          reason = EventStopStream.Reason.SESSION_REASON;
          EventStopStream.Source source;
          source = EventStopStream.Source.API_REQUESTS;
          EventStopStream.stopStream(reason, source);

          Log.e(TAG,
              "error during networkRequest -> " + error.getMessage());

          error.printStackTrace();


          if (error instanceof RetrofitError) {
            Log.e(TAG, "!!!! -> " + error.getMessage());
            Log.e(TAG, "!!!! -> print stack trace: ");
            error.printStackTrace();

            // Retrofit errors go to the shared REST UI error handling before the stop that matches
            // their kind.
            Rest.processUIError((RetrofitError) error);

            if (((RetrofitError) error).getKind() ==
                RetrofitError.Kind.HTTP) {

              if (((RetrofitError) error).getSuccessType() ==
                  Video.class) {
                Log.e(TAG, "!!!! -> Get video object is failed");
              }
              if (((RetrofitError) error).getSuccessType() ==
                  Demonstration.class) {
                Log.e(TAG, "!!!! -> Get new demo code is failed");
              }
              EventStopStream.stopStream(
                  EventStopStream.Reason.UNKNOWN_ERROR_NO_MESSAGE,
                  source);

            } else if (((RetrofitError) error).getKind() ==
                RetrofitError.Kind.NETWORK) {
              Log.e(TAG,
                  "!!!! -> error.getKind() == RetrofitError.Kind" +
                      ".NETWORK");
              EventStopStream.stopStream(
                  EventStopStream.Reason.UNKNOWN_ERROR_NO_MESSAGE,
                  source);

            } else {
              Log.e(TAG, "!!!! -> Reason.UNKNOWN_ERROR");
              // The assignments inside the call make reason.getReason() read UNKNOWN_ERROR's text
              // as the stop message.
              EventStopStream.stopStream(reason = EventStopStream.Reason.UNKNOWN_ERROR,
                  source = EventStopStream.Source.API_REQUESTS,
                  reason.getReason());
            }
          } else {
            // Errors that are not from Retrofit are recorded as fatal before the stop.
            ErrorHandler.getInstance()
                .setError(error, "Fatal error.");
            EventStopStream.stopStream(EventStopStream.Reason.UNKNOWN_ERROR,
                EventStopStream.Source.API_REQUESTS,
                EventStopStream.Reason.UNKNOWN_ERROR.getReason());
          }
        });
  }

  @Override
  public void onAuthErrorRtmp() {
  }

  @Override
  public void onAuthSuccessRtmp() {
  }

  protected abstract void onBaseStartStream(Quality quality, String url);

  protected abstract void onBaseStopStream();

  /**
   * A failed RTMP connection becomes a SESSION_REASON stop, which processStopStream handles with
   * the no-network alert.
   */
  @Override
  public void onConnectionFailedRtmp(String s) {
    DebugStream.toLog("Stop stream by RTMP client: " + s);
    EventStopStream.stopStream(EventStopStream.Reason.SESSION_REASON,
        EventStopStream.Source.RTSP_SESSION_ERROR,
        activity.getString(R.string.server_con_unavailable));
  }

  /**
   * Completes a connect or reconnect. A pending adjust stop posts its UI update once, then the
   * stream is marked STREAMING, which sets the shared flag, and the demonstration starts.
   */
  @Override
  public void onConnectionSuccessRtmp() {
    if (streamEvent == EventToggleStream.Event.ADJUST_STREAM_STOP) {
      streamEvent = null;
      EventUpdateUI.postUIAdjustStreamStop();
    }
    changeStreamState(StreamState.STREAMING);
    CommonSingleton.getInstance()
        .startDemonstration();
    DebugStream.toLog("Start stream action: Streaming");
    DebugStream.toLogQualityStatus(
        CommonSingleton.getInstance()
            .getStreamQualityMode()
            .getModeName());
  }

  /**
   * A disconnect only stops the timer and heartbeat through onStopStream; the streaming flags are
   * left as they are.
   */
  @Override
  public void onDisconnectRtmp() {
    onStopStream();
  }

  /**
   * Turns the flashlight off while paused but restores the saved flag, so the stored value still
   * reflects the user's choice for later.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onLiveCyclePause() {
    onPause();
    boolean streaming = CommonSingleton.getInstance()
        .isFlashlight();
    turnFlashlight(false);
    CommonSingleton.getInstance()
        .setIsFlashlight(streaming);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onLiveCycleResume() {
    onResume();
  }

  protected abstract void onPreviewStop();

  /**
   * Without a video record the start is rejected with a stop event. Otherwise the timer and the
   * heartbeat, keyed by the video UUID, start before the superclass handling.
   */
  @Override
  public void onStartStream() {
    if (CommonSingleton.getInstance()
        .getVideo() == null) {
      EventStopStream.stopStream(EventStopStream.Reason.API_REQUEST_VIDEO,
          EventStopStream.Source.API_REQUEST_VIDEO);
      return;
    }
    DebugStream.toLog("Streaming started");
    EventDebugLog.postLogStreamStatus("Streaming");
    timerManager.start();
    heartbeatManager.start(
        CommonSingleton.getInstance()
            .getVideo()
            .getVideoUUID());

    super.onStartStream();
  }

  /**
   * Stops only the timer and heartbeat; flags and state are left to the stop handlers.
   */
  @Override
  public void onStopStream() {
    DebugStream.toLog("Streaming stopped");
    EventDebugLog.postLogStreamStatus("Stopped");
    timerManager.stop();
    heartbeatManager.stop();
  }

  protected abstract void onTimer(TimerManager.TimerMessage msg);

  @Override
  public void processGSMCall() {
    if (isStreaming()) {
      onPause();
      onResume();
    }
  }

  @Override
  public void processHeartBeat(EventHeartbeat h) {
    EventDebugLog.postLogHeartbeatInfo(h.heartbeatDuration, h.video);
    EventDebugLog.postLogQualityStatus(
        CommonSingleton.getInstance()
            .getStreamQualityMode()
            .getModeName());
    EventStopStream.Reason reason;
    EventStopStream.Source source;

    if (h.video != null) {
      Video.LatencyData lData = h.video.latencyData;
      if (lData.level > 1) {
        stopCount = 0;
      } else {
        stopCount++;
        if (stopCount >= 5) {
          stopCount = 0;
          reason =
              EventStopStream.Reason.HEARTBEAT_REASON_DEC_QUALITY;
          source = EventStopStream.Source.HEARTBEAT;
          EventStopStream.stopStream(reason, source);
          return;
        }
      }
      DebugStream.toLog(lData.toString());

      // Uses streamDuration against the 60000 threshold; shorter streams only have their latency
      // level checked.
      if (h.streamDuration > CHANGE_TO_HD_TIMEOUT) {

        //no quality change while the AR screen is active
        if (CommonSingleton.getInstance()
            .isArScreenActive()) {
          return;
        }

        if (CommonSingleton.getInstance()
            .getStreamQualityMode() ==
            StreamQualityMode.MD_MODE &&
            h.heartbeatDuration < MINIMAL_HEARTBEAT_PING_TO_HD) {
          if (StreamQualityMode.isLockHDQuality()) {
            return;
          }
          Quality currentQuality =
              StreamQualitySettings.getInstance()
                  .getQuality(
                      CommonSingleton.getInstance()
                          .getStreamQualityMode());
          Quality hQuality = StreamQualitySettings.getInstance()
              .getQuality(StreamQualityMode.HD_MODE);

          // An HD profile with the same bitrate as MD would restart the stream for no change, so
          // this case returns.
          if (hQuality.getVideoBitrate() ==
              currentQuality.getVideoBitrate()) {
            return;
          }

          DebugStream.toLog(
              "change bitrate to HD->" + hQuality.getVideoBitrate() +
                  " current -> " +
                  currentQuality.getVideoBitrate());

          //if current mode is MD then we should inc video quality
          reason =
              EventStopStream.Reason.HEARTBEAT_REASON_INC_QUALITY;
        } else { //else we should dec video quality
          // Also reached in MD with a ping of 350 or more, and in HD or LD with any ping.
          if (h.heartbeatDuration > 1000) {
            reason =
                EventStopStream.Reason.HEARTBEAT_REASON_DEC_QUALITY;
          } else {
            return;
          }
        }

        source = EventStopStream.Source.HEARTBEAT;
        EventStopStream.stopStream(reason, source);
      }
    }
  }

  @Override
  public void processStopStream(EventStopStream event) {

    EventDebugLog.postLogMessage(event.getLogString());
    DebugStream.toLog(
        "Stop reason: " + event.reason.getReason() + ", name: " +
            event.reason.name());
    // Cleared first, so no stop reason leaves snapshot processing marked as active.
    isProcessingSnapshot = false;
    // Every stop reason is reported to the server, including quality restarts; before the stop
    // below, which drops the video.
    ServerStreamStatusNotify.submitByStopReason(event);
    switch (event.reason) {
      //quality of connection is not enough
      case API_REQUEST_DEMONSTRATION:
      case API_REQUEST_VIDEO:
      case CHANGE_QUALITY_REASON:
      case NO_CONNECTION_REASON: {
        streamEvent = null;
        EventUpdateUI.postUIAdjustStreamStop();
        stopStream();
        CommonSingleton.getInstance()
            .setStreaming(false);
        timerManager.prepare();
        changeStreamState(StreamState.NOT_STREAM);
        LvgDialogs.showErrorAlert(activity,
            "BadQualityAlert", null,
            activity.getString(R.string.poor_connection), null);
        break;
      }
      //change quality
      case HEARTBEAT_REASON_DEC_QUALITY: {
        StreamQualityMode currentQM =
            CommonSingleton.getInstance()
                .getStreamQualityMode();
        StreamQualityMode lQM =
            StreamQualityMode.decLevel(currentQM);
        changeQualityStream(lQM);
        AuditMobileConnectivityLog.adjustStream(
            "decrease_quality_type");
      }
      break;
      //change quality
      case HEARTBEAT_REASON_INC_QUALITY: {
        StreamQualityMode currentQM =
            CommonSingleton.getInstance()
                .getStreamQualityMode();
        StreamQualityMode lQM =
            StreamQualityMode.incLevel(currentQM);
        changeQualityStream(lQM);
        DebugStream.toLog(
            "Curent" +
                CommonSingleton.getInstance()
                    .getStreamQualityMode()
                    .getModeName());
        AuditMobileConnectivityLog.adjustStream(
            "increase_quality_type");
      }
      break;
      // Same teardown as the connection failures, but the adjust-stop UI update is skipped while
      // the AR screen is active, and the alert reports no network.
      case SESSION_REASON:
      case BAD_WIFI_SIGNAL_REASON: {
        // do stop
        streamEvent = null;

        // check on AR screen
        if (!CommonSingleton.getInstance()
            .isArScreenActive()) {
          EventUpdateUI.postUIAdjustStreamStop();
        }
        stopStream();

        CommonSingleton.getInstance()
            .setStreaming(false);
        timerManager.prepare();
        changeStreamState(StreamState.NOT_STREAM);
        LvgDialogs.showErrorAlert(activity,
            "NotInternetConnectionAlert",
            null,
            activity.getString(R.string.error_no_network), null);
        break;
      }
      // The one-hour limit. The timer is not prepared here, unlike the connection-failure
      // branches.
      case TIMEOUT_ACTION_REASON: {
        stopStream();
        CommonSingleton.getInstance()
            .setStreaming(false);
        changeStreamState(StreamState.NOT_STREAM);
        LvgDialogs.showErrorAlert(activity,
            "DialogMaxLengthDemo",
            activity.getString(R.string.warning),
            activity.getString(R.string.max_length_demo_reached),
            null);
        break;
      }
      case EVENT_BUS_EXCEPTION:
      case EVENT_BUS_NO_SUBSCRIBER: {
        stopStream();
        CommonSingleton.getInstance()
            .setStreaming(false);
        changeStreamState(StreamState.NOT_STREAM);
        LvgDialogs.showErrorAlert(activity,
            "showUnexpectedErrorAlert",
            null,
            activity.getString(R.string.error_unexpected_fatal),
            null);
        break;
      }
      // An alert appears only when the event carries a non-empty message.
      case WOWZA_REASON:
      case WOWZA_REASON_CREDENTIALS: {
        stopStream();
        CommonSingleton.getInstance()
            .setStreaming(false);
        changeStreamState(StreamState.NOT_STREAM);
        if (!TextUtils.isEmpty(event.message)) {
          LvgDialogs.showErrorAlert(activity, "ErrorAlert",
              "Wowza Error", event.message, null);
        }
        break;
      }
      // Unlisted reasons stop fully and show an alert only when a message is present.
      default:
        stopStream();
        CommonSingleton.getInstance()
            .setStreaming(false);
        changeStreamState(StreamState.NOT_STREAM);
        if (!TextUtils.isEmpty(event.message)) {
          LvgDialogs.showErrorAlert(activity, "ErrorAlert",
              "Base Stream Error", event.message, null);
        }
    }
  }

  /**
   * Moves through STOPPING_STREAM to NOT_STREAM around the subclass stop and ends the
   * demonstration. The shared streaming flag is not cleared here; callers do that.
   */
  protected void stopStream() {
    changeStreamState(StreamState.STOPPING_STREAM);

    DebugStream.toLog("Stop stream action: Stopping");
    onBaseStopStream();

    changeStreamState(StreamState.NOT_STREAM);
    DebugStream.toLog("Stop stream action: Stop");
    CommonSingleton.getInstance()
        .stopDemonstration();
  }

  @Override
  public void toggleStream(EventToggleStream event) {
    CommonSingleton.getDebug()
        .setHeartbeatEnable(true);
    if (!CommonUtils.isHasInternetConnection()) {
      LvgDialogs.showErrorAlert(activity,
          "NotInternetConnectionAlert", null,
          activity.getString(R.string.error_no_network), null);
      CommonSingleton.getInstance()
          .setStreaming(false);
      changeStreamState(StreamState.NOT_STREAM);
      return;
    }

    // Stops the stream without clearing the shared flag, then posts ADJUST_STREAM_STOP, whose
    // handling reconnects through networkRequest.
    if (event.event == EventToggleStream.Event.ADJUST_STREAM_START) {
      if (isStreaming()) {
        streamEvent = EventToggleStream.Event.ADJUST_STREAM_START;
        EventUpdateUI.postUIAdjustStreamStart();
        ServerStreamStatusNotify.submitStopEvent(
            CommonSingleton.getInstance()
                .getVideo(),
            "adjusting_streaming_quality");
        stopStream();
        EventToggleStream.postAdjustStop();
      }
      return;
    }

    // Marks the reconnect so onConnectionSuccessRtmp posts the adjust-stop UI update once it
    // connects.
    if (event.event == EventToggleStream.Event.ADJUST_STREAM_STOP) {
      streamEvent = EventToggleStream.Event.ADJUST_STREAM_STOP;
      networkRequest();
      return;
    }

    if (event.event ==
        EventToggleStream.Event.SNAPSHOT_PROCESS_START) {
      if (isStreaming()) {
        // Saves the state before stopping, so the matching stop event knows whether to restart.
        currentState = streamState;
        isProcessingSnapshot = true;
        stopStream();
      } else {
        currentState = StreamState.NOT_STREAM;
      }
      return;
    }

    if (event.event == EventToggleStream.Event.SNAPSHOT_PROCESS_STOP) {
      // Restarts only a stream that was STREAMING when snapshot processing began; otherwise it
      // does nothing.
      if (currentState == StreamState.STREAMING) {
        isProcessingSnapshot = false;
        networkRequest();
      }
      return;
    }


    if (!isStreaming()) {

      // Every fresh start begins at MD_MODE, whatever mode the previous stream ended in.
      CommonSingleton.getInstance()
          .setStreamQualityMode(StreamQualityMode.MD_MODE);
      if (CommonSingleton.getInstance()
          .isNeedChooseDemoFlow()) {
        // Choosing ok clears the stored demonstration, so networkRequest creates a new one; cancel
        // keeps it so it can be reused if valid.
        LvgDialogs.showResumeDemonstration(activity,
            "showResumeDemonstration",
            new LvgDialogs.OnOkAndCancel() {
              @Override
              public void ok() {
                CommonSingleton.getInstance()
                    .setDemonstration(null);
                changeStreamState(StreamState.STARTING_STREAM);
                networkRequest();
              }

              @Override
              public void cancel() {
                changeStreamState(StreamState.STARTING_STREAM);
                networkRequest();
              }
            });
        //the demonstration choice is asked only once
        CommonSingleton.getInstance()
            .setNeedChooseDemoFlow(false);
        return;
      }
      // The start path depends on the compiled library variant, not on the singleton's app type
      // used by networkRequest.
      if (LvgAppTypeSettings.LIBRARY_VARIANT == LibraryVariants.PRO) {
        updateTicketIfLocal(() -> {
          startAfterTicketUpdate();
        });
      } else {
        changeStreamState(StreamState.STARTING_STREAM);
        networkRequest();
      }
    } else {
      // A user stop is audited and reported to the server before the flag is cleared and the
      // stream torn down.
      AuditMobileConnectivityLog.stopStream(
          "user_stopped_stream");
      ServerStreamStatusNotify.submitStopEvent(
          CommonSingleton.getInstance()
              .getVideo(),
          "user_stopped_stream");
      CommonSingleton.getInstance()
          .setStreaming(false);
      stopStream();
      // BASE clears the demonstration, so the next start creates a new one, and prompts for upload
      // when any photos are pending.
      if (LvgAppTypeSettings.LIBRARY_VARIANT == LibraryVariants.BASE) {
        CommonSingleton.getInstance()
            .setDemonstration(null);
        if (PhotoFiles.getCount() > 0) {
          EventUpdateUI.postShowDialogSnapshotUploadAlert();
        }
      }
    }
  }

  /**
   * Runs the callback only after a successful sync of the selected ticket, and only for PRO; for
   * other variants the callback never runs. A failed sync posts a stop instead.
   */
  protected void updateTicketIfLocal(onUpdateTicket onUpdateTicket) {
    if (LvgAppTypeSettings.LIBRARY_VARIANT == LibraryVariants.PRO) {
      Claims ticket = Claims.getSelectedCurrentTicket();
      Claims.syncWithServerIfNeed(ticket, new Callback<Claims>() {
        @Override
        public void success(Claims ticket, Response response) {
          if (onUpdateTicket != null) {
            onUpdateTicket.update();
          }
        }

        @Override
        public void failure(RetrofitError error) {
          Rest.processUIError(error);
          EventStopStream.stopStream(
              EventStopStream.Reason.UNKNOWN_ERROR_NO_MESSAGE,
              EventStopStream.Source.API_REQUESTS);
        }
      });
    }
  }
}
