/*
 * Carries one report of buffer size, frame rate, frame counts, byte size, and start and current
 * times, each mapped to a JSON key through Gson annotations. Values are filled either through the
 * setters or through the nested Builder, whose build() copies every staged value into a new
 * instance. All fields are nullable wrappers, so any value not supplied stays null.
 */
package restmodule.models.heartbeat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Heartbeat {

  @Expose
  @SerializedName("buffer_size")
  private Double bufferSize;

  /**
   * The Java name differs from the JSON key, so this value is read and written as fps.
   */
  @Expose
  @SerializedName("fps")
  private Double currentFps;

  @Expose
  @SerializedName("current_time")
  private Long currentTime;

  /**
   * Travels under the JSON key size, not under the Java field name.
   */
  @Expose
  @SerializedName("size")
  private Long dataSend;

  @Expose
  @SerializedName("dropped_frames")
  private Integer droppedFrames;

  /**
   * Travels under the JSON key frames.
   */
  @Expose
  @SerializedName("frames")
  private Integer sendFrames;

  @Expose
  @SerializedName("start_time")
  private Long startTime;

  public Double getBufferSize() {
    return bufferSize;
  }

  public Double getCurrentFps() {
    return currentFps;
  }

  public Long getCurrentTime() {
    return currentTime;
  }

  public Long getDataSend() {
    return dataSend;
  }

  public Integer getDroppedFrames() {
    return droppedFrames;
  }

  public Integer getSendFrames() {
    return sendFrames;
  }

  public Long getStartTime() {
    return startTime;
  }

  public void setBufferSize(Double bufferSize) {
    this.bufferSize = bufferSize;
  }

  public void setCurrentFps(Double currentFps) {
    this.currentFps = currentFps;
  }

  public void setCurrentTime(Long currentTime) {
    this.currentTime = currentTime;
  }

  public void setDataSend(Long dataSend) {
    this.dataSend = dataSend;
  }

  public void setDroppedFrames(Integer droppedFrames) {
    this.droppedFrames = droppedFrames;
  }

  public void setSendFrames(Integer sendFrames) {
    this.sendFrames = sendFrames;
  }

  public void setStartTime(Long startTime) {
    this.startTime = startTime;
  }

  /**
   * Stages values in its own fields until build(). The same Builder can be built again and returns
   * a new Heartbeat each time.
   */
  public static final class Builder {
    private Double bufferSize;
    private Double currentFps;
    private Long currentTime;
    private Long dataSend;
    private Integer droppedFrames;
    private Integer sendFrames;
    private Long startTime;

    /**
     * Copies all seven staged fields through the setters, so any with call that was skipped leaves
     * that field null.
     */
    public Heartbeat build() {
      Heartbeat heartbeat = new Heartbeat();
      heartbeat.setBufferSize(bufferSize);
      heartbeat.setCurrentTime(currentTime);
      heartbeat.setDroppedFrames(droppedFrames);
      heartbeat.setCurrentFps(currentFps);
      heartbeat.setSendFrames(sendFrames);
      heartbeat.setDataSend(dataSend);
      heartbeat.setStartTime(startTime);
      return heartbeat;
    }

    /**
     * Each with method stores one value and returns this, so calls can be chained in any order
     * before build().
     */
    public Builder withBufferSize(Double bufferSize) {
      this.bufferSize = bufferSize;
      return this;
    }

    public Builder withCurrentFps(Double currentFps) {
      this.currentFps = currentFps;
      return this;
    }

    public Builder withCurrentTime(Long currentTime) {
      this.currentTime = currentTime;
      return this;
    }

    public Builder withDataSend(Long dataSend) {
      this.dataSend = dataSend;
      return this;
    }

    public Builder withDroppedFrames(Integer droppedFrames) {
      this.droppedFrames = droppedFrames;
      return this;
    }

    public Builder withSendFrames(Integer sendFrames) {
      this.sendFrames = sendFrames;
      return this;
    }

    public Builder withStartTime(Long startTime) {
      this.startTime = startTime;
      return this;
    }
  }
}
