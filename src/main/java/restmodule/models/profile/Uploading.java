package restmodule.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Upload parameters received with the profile. Every field is a nullable wrapper, so each one is
 * null when its key is missing from the response. Like the other profile models, this class is
 * Serializable, so a UserProfile that holds a non-null Uploading can be Java-serialized.
 */
public class Uploading implements Serializable {

  @Expose
  @SerializedName("access_key")
  private String accessKey;

  @Expose
  @SerializedName("bucket")
  private String bucket;

  @Expose
  @SerializedName("id")
  private Integer id;

  @Expose
  @SerializedName("identity_pool_id")
  private String identityPoolId;

  @Expose
  @SerializedName("key")
  private String key;

  @Expose
  @SerializedName("policy")
  private String policy;

  @Expose
  @SerializedName("region")
  private String region;

  @Expose
  @SerializedName("signature")
  private String signature;

  @Expose
  @SerializedName("uuid_hash")
  private String uuidHash;

  public String getAccessKey() {
    return accessKey;
  }

  public String getBucket() {
    return bucket;
  }

  public Integer getId() {
    return id;
  }

  public String getIdentityPoolId() {
    return identityPoolId;
  }

  public String getKey() {
    return key;
  }

  public String getPolicy() {
    return policy;
  }

  public String getRegion() {
    return region;
  }

  public String getSignature() {
    return signature;
  }

  public String getUuidHash() {
    return uuidHash;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setIdentityPoolId(String identityPoolId) {
    this.identityPoolId = identityPoolId;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setPolicy(String policy) {
    this.policy = policy;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public void setUuidHash(String uuidHash) {
    this.uuidHash = uuidHash;
  }
}
