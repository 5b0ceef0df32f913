/*
 * Models one video record exchanged with a server as JSON through Gson: @SerializedName maps
 * snake_case JSON keys onto the fields, and @Expose marks the fields that a Gson instance built to
 * honor that annotation will read and write. A record is made in one of three ways. create() fills
 * the capture-side fields from the chosen stream quality, the current location and the network
 * state. The nested Builder copies a full set of values in one step. Gson can also fill a record
 * from a response. Server-side values such as id, uuid_hash, state, sizes, durations, upload
 * credentials, streaming settings and latency figures are read through getters, two of which
 * rescale durations.
 */
package restmodule.models;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrotia.sdk.helpers.NetworkStateHelper;
import com.zalrotia.sdk.helpers.online.quality.Quality;
import com.zalrotia.sdk.helpers.online.quality.StreamQualityMode;
import com.zalrotia.sdk.helpers.online.quality.StreamQualitySettings;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.util.Locale;

public class Video {
    private long createDate;

    /**
     * Boxed fields such as this Integer stay null when the key is absent from the JSON or was
     * never set, unlike the int and double fields further down, which default to 0.
     */
    @Expose
    private Integer id;
    @Expose
    @SerializedName("uuid_hash")
    private String videoUUID;
    @Expose
    private String state;
    @Expose
    @SerializedName("demonstration_id")
    private Integer demonstrationId;
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    @Expose
    private Integer height;
    @Expose
    private Integer width;
    @Expose
    @SerializedName("avg_fps")
    private Integer avgFps;

    @Expose
    @SerializedName("avg_quality")
    private String avgQuality;

    @Expose
    @SerializedName("file_checksum")
    private String fileChecksum;

    @Expose
    @SerializedName("file_size")
    private Integer fileSize;

    @Expose
    @SerializedName("ip_address")
    private String ipAddress;

    /**
     * Held as the double received; getTotalDuration returns it multiplied by 1000 and truncated to
     * a long.
     */
    @Expose
    @SerializedName("total_duration")
    private double totalDuration;

    @Expose
    @SerializedName("wowza_latency")
    private double wowzaLatency;

    @Expose
    @SerializedName("video_bitrate")
    private Integer videoBitrate;

    @Expose
    @SerializedName("video_bandwidth_level")
    private String videoBandwidthLevel;

    @Expose
    @SerializedName("audio_bitrate")
    private Integer audioBitrate;

    @Expose
    @SerializedName("audio_channels")
    private Integer audioChannels;

    @Expose
    @SerializedName("audio_recording_status")
    private String audioRecordingStatus;

    @Expose
    @SerializedName("network_type")
    private String networkType;

    @Expose
    @SerializedName("network_carrier")
    private String networkCarrier;

    /**
     * Both timestamps are kept as the raw strings received; nothing in this class parses them.
     */
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    /**
     * These primitive fields read as 0 when the response omits them, so a real 0 cannot be told
     * apart from a missing key.
     */
    @Expose
    @SerializedName("total_size")
    private int serverTotalSize;

    @Expose
    @SerializedName("total_frames")
    private int serverTotalFrames;

    @Expose
    @SerializedName("adjusted_duration")
    private double serverAdjustedDuration;

    @Expose
    @SerializedName("settings")
    private Settings settings;

    @Expose
    @SerializedName("remote_activation")
    private RemoteActivationResponse remoteActivation;

    /**
     * Upload credentials arrive under the uploading_key, uploading_policy and uploading_signature
     * keys and are read back through getAwsKey, getAwsPolicy and getAwsSignature.
     */
    @Expose
    @SerializedName("uploading_key")
    private String key;

    @Expose
    @SerializedName("uploading_policy")
    private String policy;

    @Expose
    @SerializedName("uploading_signature")
    private String signature;

    /**
     * Public with no getter or setter, so callers read it directly and Builder.build assigns it
     * directly.
     */
    @Expose
    @SerializedName("latency_data")
    public LatencyData latencyData;


    /**
     * Non-static inner class, so an instance created in Java code needs an enclosing Video; its
     * public fields carry no Gson annotations.
     */
    public class LatencyData {
        public double latency;
        public double quality;
        public double bitrate;
        public int level;

        @NonNull
        @Override
        public String toString() {
            // Converts bitrate to kilobits by multiplying by 8, dividing by 1000 and rounding; for
            // example, 150000 gives 1200000 / 1000 = 1200 kbps, and 187.6 gives 1.5008, which
            // rounds to 2.
            long bitrateInKilty = Math.round(bitrate * 8 / 1000d);
            // Locale.US keeps the decimal separator a dot on any device locale, so quality 0.756
            // prints as 0.76. The latency value is not included in the text.
            return String.format(Locale.US, "bitrate: %d kbps, quality: %.2f,  level: %d", bitrateInKilty, quality, level);
        }
    }

    public Integer getAudioBitrate() {
        return audioBitrate;
    }

    public Integer getAudioChannels() {
        return audioChannels;
    }

    public String getAudioRecordingStatus() {
        return audioRecordingStatus;
    }

    public Integer getAvgFps() {
        return avgFps;
    }

    public String getAvgQuality() {
        return avgQuality;
    }

    public String getAwsKey() {
        return key;
    }

    public String getAwsPolicy() {
        return policy;
    }

    public String getAwsSignature() {
        return signature;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Integer getDemonstrationId() {
        return demonstrationId;
    }

    public String getFileChecksum() {
        return fileChecksum;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNetworkCarrier() {
        return networkCarrier;
    }

    public String getNetworkType() {
        return networkType;
    }

    public RemoteActivationResponse getRemoteActivation() {
        return remoteActivation;
    }

    /**
     * Multiplies the received double by 1000 and casts it, which truncates toward zero: 12.3456
     * becomes 12345 and 0.0009 becomes 0. The result is 0 when the key was missing.
     */
    public long getServerAdjustedDuration() {
        return (long) (serverAdjustedDuration * 1000.0);
    }

    public int getServerTotalFrames() {
        return serverTotalFrames;
    }

    public int getServerTotalSize() {
        return serverTotalSize;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getState() {
        return state;
    }

    /**
     * Uses the same scaling as getServerAdjustedDuration, so 4.5 returns 4500.
     */
    public long getTotalDuration() {
        return (long) (totalDuration * 1000.0);
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVideoBandwidthLevel() {
        return videoBandwidthLevel;
    }

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public Integer getWidth() {
        return width;
    }

    /**
     * Returned unscaled, unlike the two duration getters above.
     */
    public double getWowzaLatency() {
        return wowzaLatency;
    }

    /**
     * True only when settings is present and both host and port arrived non-null; an empty host
     * string or any port number still passes, because only nulls are checked.
     */
    public boolean isSettingValid() {
        return (settings != null
                && settings.streamingServerHost != null
                && settings.streamingServerPort != null);
    }

    /**
     * Builds a new record from the current device state. Server-assigned fields such as id,
     * videoUUID, state and the upload credentials stay null, and the int and double fields stay 0.
     * It reads several shared singletons, so the result depends on their state at the moment of
     * the call.
     */
    public static Video create(
            Integer demonstrationId,
            StreamQualityMode streamQualityMode
    ) {
        // Looks up the resolution, frame rate, size and bitrates tied to the requested mode from
        // the shared StreamQualitySettings instance.
        Quality quality = StreamQualitySettings.getInstance().getQuality(streamQualityMode);

        Video video = new Video();

        video.setDemonstrationId(demonstrationId);

        // Stream quality fields
        video.setAvgQuality(quality.getResolution());
        video.setAvgFps(quality.getFps());
        video.setWidth(quality.getWidth());
        video.setHeight(quality.getHeight());

        video.setVideoBitrate(quality.getVideoBitrate());
        // The bandwidth level comes from the mode stored in CommonSingleton, not from the
        // streamQualityMode argument, so the two can differ when a caller passes another mode. The
        // mode name is lowercased before it is stored.
        video.setVideoBandwidthLevel(CommonSingleton.getInstance().getStreamQualityMode().getModeName().toLowerCase());

        // Audio fields
        video.setAudioBitrate(quality.getAudioBitrate());
        video.setAudioChannels(quality.getAudioChannels());
        // Stored as the text form of whatever getStatus returns on the current online audio
        // status.
        video.setAudioRecordingStatus(String.valueOf(CommonSingleton.getInstance().getOnlineAudioStatus().getStatus()));

        // Location
        Location location = LvgLocationManager.getCurrentLocation();
        // With no current location, latitude and longitude stay null rather than 0.
        if (location != null) {
            // Coordinates are sent as strings built with String.valueOf, so 51.5 is stored as the
            // text 51.5.
            video.setLatitude(String.valueOf(location.getLatitude()));
            video.setLongitude(String.valueOf(location.getLongitude()));
        }

        // Network data
        NetworkStateHelper.updateNetworkState();
        // Carrier and network type are read from CommonSingleton.getNetworkInfo() only after
        // NetworkStateHelper.updateNetworkState() has run; moving that call below these lines
        // changes which state they see.
        video.setNetworkCarrier(CommonSingleton.getNetworkInfo().getCellularProvider());
        video.setNetworkType(CommonSingleton.getNetworkInfo().getCurrentNetworkType());

        return video;
    }


    public void setAudioBitrate(Integer audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioChannels(Integer audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setAudioRecordingStatus(String audioRecordingStatus) {
        this.audioRecordingStatus = audioRecordingStatus;
    }

    public void setAvgFps(Integer avgFps) {
        this.avgFps = avgFps;
    }

    public void setAvgQuality(String avgQuality) {
        this.avgQuality = avgQuality;
    }

    /**
     * Writes the same field that Gson fills from uploading_key; the policy and signature setters
     * below pair with their uploading_* keys in the same way.
     */
    public void setAwsKey(String key) {
        this.key = key;
    }

    public void setAwsPolicy(String policy) {
        this.policy = policy;
    }

    public void setAwsSignature(String signature) {
        this.signature = signature;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDemonstrationId(Integer demonstrationId) {
        this.demonstrationId = demonstrationId;
    }

    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNetworkCarrier(String networkCarrier) {
        this.networkCarrier = networkCarrier;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setRemoteActivation(RemoteActivationResponse remoteActivation) {
        this.remoteActivation = remoteActivation;
    }

    /**
     * Takes the raw double. getServerAdjustedDuration multiplies by 1000 on read, so the value
     * passed here should be unscaled.
     */
    public void setServerAdjustedDuration(double serverAdjustedDuration) {
        this.serverAdjustedDuration = serverAdjustedDuration;
    }

    public void setServerTotalFrames(int serverTotalFrames) {
        this.serverTotalFrames = serverTotalFrames;
    }

    public void setServerTotalSize(int serverTotalSize) {
        this.serverTotalSize = serverTotalSize;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVideoBandwidthLevel(String videoBandwidthLevel) {
        this.videoBandwidthLevel = videoBandwidthLevel;
    }

    public void setVideoBitrate(Integer videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoUUID(String videoUUID) {
        this.videoUUID = videoUUID;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }


    /**
     * Non-static inner class holding the streaming target. Its fields have no setters, so they are
     * either filled by Gson or stay null; isSettingValid checks both of them.
     */
    public class Settings {
        @Expose
        @SerializedName("streaming_server_host")
        private String streamingServerHost;
        @Expose
        @SerializedName("streaming_server_port")
        private Integer streamingServerPort;

        public String getStreamingServerHost() {
            return streamingServerHost;
        }

        public Integer getStreamingServerPort() {
            return streamingServerPort;
        }

    }

    /**
     * Collects values one call at a time and copies them all into a new Video in build(). Any
     * field that was not set passes through as null for object types and 0 for primitives. Each
     * with-method returns the same Builder, so calls can be chained.
     */
    public static final class Builder {
        private long createDate;
        private Integer id;
        private String videoUUID;
        private String state;
        private Integer demonstrationId;
        private String latitude;
        private String longitude;
        private Integer height;
        private Integer width;
        private Integer avgFps;
        private String avgQuality;
        private String fileChecksum;
        private Integer fileSize;
        private String ipAddress;
        private Integer videoBitrate;
        private String videoBandwidthLevel;
        private Integer audioBitrate;
        private Integer audioChannels;
        private String audioRecordingStatus;
        private String networkType;
        private String networkCarrier;
        private String updatedAt;
        private String createdAt;
        private int serverTotalSize;
        private int serverTotalFrames;
        private double serverAdjustedDuration;
        private Settings settings;
        private RemoteActivationResponse remoteActivation;
        private String key;
        private String policy;
        private String signature;
        public LatencyData latencyData;
        private double totalDuration;
        private double wowzaLatency;


        public Builder withCreateDate(long createDate) {
            this.createDate = createDate;
            return this;
        }

        public Builder withId(Integer id) {
            this.id = id;
            return this;
        }

        public Builder withVideoUUID(String videoUUID) {
            this.videoUUID = videoUUID;
            return this;
        }

        public Builder withState(String state) {
            this.state = state;
            return this;
        }

        public Builder withDemonstrationId(Integer demonstrationId) {
            this.demonstrationId = demonstrationId;
            return this;
        }

        public Builder withLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder withLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder withHeight(Integer height) {
            this.height = height;
            return this;
        }

        public Builder withWidth(Integer width) {
            this.width = width;
            return this;
        }

        public Builder withAvgFps(Integer avgFps) {
            this.avgFps = avgFps;
            return this;
        }

        public Builder withAvgQuality(String avgQuality) {
            this.avgQuality = avgQuality;
            return this;
        }

        public Builder withFileChecksum(String fileChecksum) {
            this.fileChecksum = fileChecksum;
            return this;
        }

        public Builder withFileSize(Integer fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder withIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder withVideoBitrate(Integer videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder withVideoBandwidthLevel(String videoBandwidthLevel) {
            this.videoBandwidthLevel = videoBandwidthLevel;
            return this;
        }

        public Builder withAudioBitrate(Integer audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        public Builder withAudioChannels(Integer audioChannels) {
            this.audioChannels = audioChannels;
            return this;
        }

        public Builder withAudioRecordingStatus(String audioRecordingStatus) {
            this.audioRecordingStatus = audioRecordingStatus;
            return this;
        }

        public Builder withNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder withNetworkCarrier(String networkCarrier) {
            this.networkCarrier = networkCarrier;
            return this;
        }

        public Builder withUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
            return this;
        }

        public Builder withCreatedAt(String createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder withServerTotalSize(int serverTotalSize) {
            this.serverTotalSize = serverTotalSize;
            return this;
        }

        public Builder withServerTotalFrames(int serverTotalFrames) {
            this.serverTotalFrames = serverTotalFrames;
            return this;
        }

        public Builder withServerAdjustedDuration(double serverAdjustedDuration) {
            this.serverAdjustedDuration = serverAdjustedDuration;
            return this;
        }

        public Builder withSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withRemoteActivation(RemoteActivationResponse remoteActivation) {
            this.remoteActivation = remoteActivation;
            return this;
        }

        public Builder withKey(String key) {
            this.key = key;
            return this;
        }

        public Builder withPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public Builder withSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder withLatencyData(LatencyData latencyData) {
            this.latencyData = latencyData;
            return this;
        }

        public Builder withTotalDuration(double totalDuration) {
            this.totalDuration = totalDuration;
            return this;
        }

        public Builder withWowzaLatency(double wowzaLatency) {
            this.wowzaLatency = wowzaLatency;
            return this;
        }

        /**
         * Uses Video's setters where they exist. The last six fields are written straight to
         * Video's private fields, which a nested class may do; totalDuration, wowzaLatency and
         * latencyData have no setter. Each call returns a fresh Video, so one Builder can build
         * several records.
         */
        public Video build() {
            Video video = new Video();
            video.setSettings(settings);
            video.setRemoteActivation(remoteActivation);
            video.setId(id);
            video.setVideoUUID(videoUUID);
            video.setDemonstrationId(demonstrationId);
            video.setState(state);
            video.setLatitude(latitude);
            video.setLongitude(longitude);
            video.setWidth(width);
            video.setHeight(height);
            video.setAvgFps(avgFps);
            video.setAvgQuality(avgQuality);
            video.setFileChecksum(fileChecksum);
            video.setFileSize(fileSize);
            video.setVideoBitrate(videoBitrate);
            video.setVideoBandwidthLevel(videoBandwidthLevel);
            video.setAudioChannels(audioChannels);
            video.setAudioBitrate(audioBitrate);
            video.setAudioRecordingStatus(audioRecordingStatus);
            video.setNetworkType(networkType);
            video.setNetworkCarrier(networkCarrier);
            video.setIpAddress(ipAddress);
            video.setCreatedAt(createdAt);
            video.setUpdatedAt(updatedAt);
            video.setServerTotalSize(serverTotalSize);
            video.setServerTotalFrames(serverTotalFrames);
            video.setServerAdjustedDuration(serverAdjustedDuration);
            video.setCreateDate(createDate);
            video.key = this.key;
            video.latencyData = this.latencyData;
            video.signature = this.signature;
            video.totalDuration = this.totalDuration;
            video.policy = this.policy;
            video.wowzaLatency = this.wowzaLatency;
            return video;
        }
    }
}
