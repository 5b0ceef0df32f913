/*
 * Holds a ticket count and a self-service flag read from tickets_count and self_service_enabled;
 * keys absent from the JSON leave the Java defaults 0 and false.
 */
package restmodule.models;

import com.google.gson.annotations.SerializedName;

public class TicketsCount {

    @SerializedName("tickets_count")
    private int ticketsCount;

    @SerializedName("self_service_enabled")
    private boolean selfServiceEnabled;

    public int getTicketsCount() {
        return ticketsCount;
    }

    public boolean isSelfServiceEnabled() {
        return selfServiceEnabled;
    }

    public void setSelfServiceEnabled(boolean selfServiceEnabled) {
        this.selfServiceEnabled = selfServiceEnabled;
    }

    public void setTicketsCount(int ticketsCount) {
        this.ticketsCount = ticketsCount;
    }
}
