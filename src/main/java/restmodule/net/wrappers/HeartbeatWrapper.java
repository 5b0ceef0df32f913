/*
 * Holds the optional parts of a heartbeat message: the heartbeat itself, a remote activation
 * request and a video, each marked @Expose and serialized under its own key. The nested Builder
 * collects these parts through chained with-calls, and build copies them into a new wrapper, so
 * any part that was never supplied stays null.
 */
package restmodule.net.wrappers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import restmodule.models.RemoteActivationRequest;
import restmodule.models.Video;
import restmodule.models.heartbeat.Heartbeat;

public class HeartbeatWrapper {

    @Expose
    @SerializedName("heartbeat")
    private Heartbeat heartbeat;

    @Expose
    @SerializedName("remote_activation")
    private RemoteActivationRequest remoteActivation;

    @Expose
    @SerializedName("video")
    private Video video;

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public RemoteActivationRequest getRemoteActivation() {
        return remoteActivation;
    }

    public Video getVideo() {
        return video;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setRemoteActivation(RemoteActivationRequest remoteActivation) {
        this.remoteActivation = remoteActivation;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The builder keeps only references, so it can be reused. Each build call returns a fresh
     * wrapper pointing at the same part objects, and later with-calls do not change wrappers
     * already built.
     */
    public final static class Builder {
        private Heartbeat heartbeat;
        private Video video;
        private RemoteActivationRequest remoteActivation;

        public HeartbeatWrapper build() {
            HeartbeatWrapper wrapper = new HeartbeatWrapper();
            wrapper.setHeartbeat(this.heartbeat);
            wrapper.setVideo(this.video);
            wrapper.setRemoteActivation(this.remoteActivation);
            return wrapper;
        }

        public Builder withHeartbeat(Heartbeat heartbeat) {
            this.heartbeat = heartbeat;
            return this;
        }

        public Builder withRemoteActivation(RemoteActivationRequest remoteActivation) {
            this.remoteActivation = remoteActivation;
            return this;
        }

        public Builder withVideo(Video video) {
            this.video = video;
            return this;
        }
    }
}
