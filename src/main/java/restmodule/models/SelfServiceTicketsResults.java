package restmodule.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.Ticket;

/**
 * The self-service customer's tickets.
 */
public class SelfServiceTicketsResults {

    @Expose
    @SerializedName("tickets")
    private List<Ticket> tickets = new ArrayList<>();

    public List<Ticket> getTickets() {
        return tickets;
    }
}
