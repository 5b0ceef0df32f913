/*
 * Creates video records and sends heartbeats and stop codes through three IVideo proxies on
 * different HTTP clients: the critical UI client for create and stop, the long-operation client
 * for the background record, and the heartbeat client with its own log level. Heartbeats run
 * synchronously; their raw bodies are parsed with a private Gson and handed with the measured
 * round-trip time to an OnHeartbeat listener.
 */
package restmodule.net.rest;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.preferences.SessionPrefs;

import java.lang.reflect.Type;

import exceptions.SessionInvalidException;
import exceptions.UserInvalidException;

import restmodule.models.Session;
import restmodule.models.Video;
import restmodule.net.IRestApi;
import restmodule.net.Rest;
import restmodule.net.wrappers.HeartbeatWrapper;
import restmodule.net.wrappers.VideoWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RestVideo extends Rest {
	private static Gson gson;
	
	static {
		// Parses timestamps with milliseconds and a numeric zone offset, and skips fields that are
		// final, transient or static, the modifier bits 16, 128 and 8.
		gson = new GsonBuilder()
				.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
				.excludeFieldsWithModifiers(16, 128, 8)
				.create();
	}
	
	private IRestApi.IVideo service;
	private IRestApi.IVideo serviceBackground;
	private IRestApi.IVideo serviceHeartbeat;
	
	public RestVideo() {
		service = Rest.createThreadService(
			IRestApi.IVideo.class,
			true,
			Rest.uiHTTPCriticalClient,
			Rest.LOG_LEVEL);

	 	serviceBackground = Rest.createThreadService(IRestApi.IVideo.class, true, Rest.srvHTTPLongOperationClient, Rest.LOG_LEVEL);
		serviceHeartbeat = Rest.createThreadService(IRestApi.IVideo.class, true, Rest.heartbeatHTTPClient, Rest.LOG_LEVEL_HEARTBEAT);
		
	}

	public Video create(Video video) {
		VideoWrapper videoWrapper = VideoWrapper.create(video);
		return this.service.create(video.getDemonstrationId(), videoWrapper);
	}

	public Video createVideoObjectBackground(final UploadFiles uploadFiles) throws SessionInvalidException, UserInvalidException {
		// Session is checked before user, so an invalid session throws SessionInvalidException
		// even when the user check would also fail.
		if(!Session.sessionValidation()){throw new SessionInvalidException();}

		if(!Session.userValidation(uploadFiles.getUser(), SessionPrefs.getSession())){
			throw new UserInvalidException();
		}
		// A longitude or latitude of exactly 0 is sent as null, so a point on the equator or prime
		// meridian looks like no location.
		return serviceBackground.post(uploadFiles.getVideoRequestID(),
					uploadFiles.getDemonstrationId(),
					uploadFiles.getLongitude() == 0 ? null : Double.valueOf(uploadFiles.getLongitude()),
					uploadFiles.getLatitude() == 0 ? null : Double.valueOf(uploadFiles.getLatitude()),
					uploadFiles.getVideoBitrate(),
					Integer.valueOf(uploadFiles.getAudioBitrate()),
					Integer.valueOf(uploadFiles.getAudioChannels()),
					Integer.valueOf(uploadFiles.getAudioStatus()),
					uploadFiles.getFps(),
					uploadFiles.getHeight(),
					uploadFiles.getWidth(),
					uploadFiles.getDuration(),
					uploadFiles.getFileSize(),
					uploadFiles.getChecksum(),
					getAppId(),
					getDeviceUUID(),
					uploadFiles.getFilePath(),
					uploadFiles.getCreateDateTimeAsISOString()
		);
	}

	public void putHeartbeat(@NonNull String videoId, @NonNull HeartbeatWrapper heartbeat, @NonNull OnHeartbeat callback) {
		Video newVideo = null;

		// Timing spans both the request and body parsing, and is taken even when the request
		// fails.
		long start = System.currentTimeMillis();
		long end;
		// A RetrofitError is swallowed, leaving newVideo null; the listener is still called with
		// the elapsed time.
		try {
			Response response = this.serviceHeartbeat.putHeartbeat(videoId, heartbeat);
			if (response != null && response.getBody() != null) {
				String bodyString = new String(((TypedByteArray) response.getBody()).getBytes());

				Type type = new TypeToken<Video>() {}.getType();
				newVideo = gson.fromJson(bodyString, type);
			}
		}
		catch (RetrofitError error) {
		}

		end = System.currentTimeMillis();
		long duration = end - start;

		// Missing or invalid latency data is reported with level 3
		if (newVideo != null && newVideo.latencyData != null) {
			// For example, level 0 becomes 3, and level 2 with quality -1 also becomes 3; other
			// levels are kept.
			if (newVideo.latencyData.level == 0)
				newVideo.latencyData.level = 3;
			if (newVideo.latencyData.quality < 0)
				newVideo.latencyData.level = 3;
		}

		callback.heartbeat(duration, newVideo);
	}

	public void putStop(String videoId, String stopCode, Callback<Video> callback) {
		this.service.putStop(videoId, stopCode, callback);
	}

	/**
	 * Receives the elapsed milliseconds and the parsed video, or null when the request failed or
	 * had no body.
	 */
	public static interface OnHeartbeat {
		public void heartbeat(long rtt, Video result);
	}
	
}
