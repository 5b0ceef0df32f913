package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A VoIP reference code made for a customer.
 */
public class VoipRefCode {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("customer_id")
    private String customerId;

    @Expose
    @SerializedName("customer_phone")
    private String customerPhone;

    @Expose
    @SerializedName("devices_count")
    private Integer devicesCount;

    /**
     * A String although it names a count; Gson reads a JSON number here as its text.
     */
    @Expose
    @SerializedName("days_valid")
    private String daysValid;
}
