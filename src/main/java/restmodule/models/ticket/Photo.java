package restmodule.models.ticket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Photo {

	/**
	 * Timestamps are kept as raw strings exactly as received; no date parsing happens here.
	 */
	@Expose
	@SerializedName("created_at")
	private String createdAt;
	/**
	 * Wrapper Integer rather than int, so a key missing from the JSON leaves null instead of 0.
	 */
	@Expose
	@SerializedName("demonstration_id")
	private Integer demonstrationId;
	@Expose
	@SerializedName("file_checksum")
	private String fileChecksum;
	@Expose
	@SerializedName("file_size")
	private Integer fileSize;
	@Expose
	@SerializedName("id")
	private Integer id;

	/**
	 * Three renditions of the same image; any of them may be null if the payload omits it.
	 */
	@Expose
	@SerializedName("large_url")
	private String largeUrl;
	/**
	 * Coordinates stay strings, so callers must parse them and handle null or non-numeric text
	 * themselves.
	 */
	@Expose
	@SerializedName("latitude")
	private String latitude;
	@Expose
	@SerializedName("longitude")
	private String longitude;
	@Expose
	@SerializedName("medium_url")
	private String mediumUrl;
	/**
	 * Position is a string, so sorting photos by it compares text, not numbers.
	 */
	@Expose
	@SerializedName("position")
	private String position;
	@Expose
	@SerializedName("small_url")
	private String smallUrl;
	@Expose
	@SerializedName("type")
	private String type;

	@Expose
	@SerializedName("updated_at")
	private String updatedAt;
	@Expose
	@SerializedName("uuid_hash")
	private String uuidHash;
	@Expose
	@SerializedName("video_id")
	private Integer videoId;

	/**
	 * @return The createdAt
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * @return The demonstrationId
	 */
	public Integer getDemonstrationId() {
		return demonstrationId;
	}

	/**
	 * @return The fileChecksum
	 */
	public String getFileChecksum() {
		return fileChecksum;
	}

	/**
	 * @return The fileSize
	 */
	public Integer getFileSize() {
		return fileSize;
	}

	/**
	 * @return The id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return The largeUrl
	 */
	public String getLargeUrl() {
		return largeUrl;
	}

	/**
	 * @return The latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @return The longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @return The mediumUrl
	 */
	public String getMediumUrl() {
		return mediumUrl;
	}

	/**
	 * @return The position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @return The smallUrl
	 */
	public String getSmallUrl() {
		return smallUrl;
	}

	/**
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return The updatedAt
	 */
	public String getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * @return The uuidHash
	 */
	public String getUuidHash() {
		return uuidHash;
	}

	/**
	 * @return The videoId
	 */
	public Integer getVideoId() {
		return videoId;
	}

	/**
	 * @param createdAt The created_at
	 */
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * @param demonstrationId The demonstration_id
	 */
	public void setDemonstrationId(Integer demonstrationId) {
		this.demonstrationId = demonstrationId;
	}

	/**
	 * @param fileChecksum The file_checksum
	 */
	public void setFileChecksum(String fileChecksum) {
		this.fileChecksum = fileChecksum;
	}

	/**
	 * @param fileSize The file_size
	 */
	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param id The id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param largeUrl The large_url
	 */
	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}

	/**
	 * @param latitude The latitude
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude The longitude
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param mediumUrl The medium_url
	 */
	public void setMediumUrl(String mediumUrl) {
		this.mediumUrl = mediumUrl;
	}

	/**
	 * @param position The position
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @param smallUrl The small_url
	 */
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	/**
	 * @param type The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param updatedAt The updated_at
	 */
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * @param uuidHash The uuid_hash
	 */
	public void setUuidHash(String uuidHash) {
		this.uuidHash = uuidHash;
	}

	/**
	 * @param videoId The video_id
	 */
	public void setVideoId(Integer videoId) {
		this.videoId = videoId;
	}

}
