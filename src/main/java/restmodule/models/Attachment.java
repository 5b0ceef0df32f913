package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import restmodule.models.profile.Uploading;

/**
 * An attachment object made on the server for a file to upload: its id, its upload record and
 * the S3 upload parameters (key, policy, signature).
 */
public class Attachment {

    /**
     * An int, so an answer without "id" reads as 0.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("uploading")
    private Uploading uploading;

    @Expose
    @SerializedName("uploading_key")
    private String key;

    /**
     * The signature is made over this policy; pairing a policy with another answer's signature
     * makes S3 reject the upload.
     */
    @Expose
    @SerializedName("uploading_policy")
    private String policy;

    @Expose
    @SerializedName("uploading_signature")
    private String signature;

    public int getId() {
        return id;
    }

    public Uploading getUploading() {
        return uploading;
    }

    public String getKey() {
        return key;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }
}
