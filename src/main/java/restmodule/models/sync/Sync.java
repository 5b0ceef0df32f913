/*
 * Describes one synced item: its name, type, size, creation time, linked ticket and demonstration,
 * any error text and a free-form map of custom fields, all read from JSON through Gson
 * annotations.
 */
package restmodule.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Sync {

  @Expose
  @SerializedName("created_at")
  private Date createdAt;

  /**
   * Starts as an empty HashMap, so a new instance, or one parsed from JSON without this key,
   * returns a non-null map. An explicit JSON null or setCustomField(null) leaves it null.
   */
  @Expose
  @SerializedName("custom_field")
  private Map<String, Object> customField = new HashMap<>();

  @Expose
  @SerializedName("demonstration_id")
  private Integer demonstrationId;

  @Expose
  @SerializedName("demonstration_uuid_hash")
  private String demonstrationUuidHash;

  @Expose
  @SerializedName("error")
  private String error;

  @Expose
  @SerializedName("name")
  private String name;

  /**
   * This is a primitive long, so a missing key leaves 0 rather than null, unlike the wrapper
   * fields here.
   */
  @Expose
  @SerializedName("size")
  private long size;

  @Expose
  @SerializedName("ticket_id")
  private Integer ticketId;

  @Expose
  @SerializedName("type")
  private String type;

  public Date getCreatedAt() {
    return createdAt;
  }

  public Map<String, Object> getCustomField() {
    return customField;
  }

  public Integer getDemonstrationId() {
    return demonstrationId;
  }

  public String getDemonstrationUuidHash() {
    return demonstrationUuidHash;
  }

  public String getError() {
    return error;
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public Integer getTicketId() {
    return ticketId;
  }

  public String getType() {
    return type;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  /**
   * Stores the given map itself, so later changes the caller makes to it show through
   * getCustomField.
   */
  public void setCustomField(Map<String, Object> customField) {
    this.customField = customField;
  }

  public void setDemonstrationId(Integer demonstrationId) {
    this.demonstrationId = demonstrationId;
  }

  public void setDemonstrationUuidHash(String demonstrationUuidHash) {
    this.demonstrationUuidHash = demonstrationUuidHash;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setTicketId(Integer ticketId) {
    this.ticketId = ticketId;
  }

  public void setType(String type) {
    this.type = type;
  }
}
