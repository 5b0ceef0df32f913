/*
 * Holds the ticket to be sent to the server. setTicketWithSpecificFields builds that ticket as a
 * reduced copy of a full one, carrying only the reference id, coordinates, source tag id, a
 * reduced customer, video capture and custom fields.
 */
package restmodule.net.wrappers;

import android.text.TextUtils;

import restmodule.models.ticket.Customer;
import restmodule.models.ticket.Ticket;

public class TicketWrapper {
    private Ticket ticket;

    public TicketWrapper() {
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    /**
     * Builds a new ticket object that picks only the fields required by the server, so the
     * JSON sent does not carry unwanted fields.
     *
     * @param ticket The main ticket which must be synchronized to the server.
     */
    public void setTicketWithSpecificFields(Ticket ticket) {
        // The source ticket and its customer must be non-null. The source tag is optional and maps
        // to a null id when it is absent.
        Ticket localTicket = new Ticket();

        localTicket.setReferenceUid(ticket.getReferenceUid());
        localTicket.setLongitude(ticket.getLongitude());
        localTicket.setLatitude(ticket.getLatitude());
        localTicket.setSourceTagId(ticket.getSourceTag() != null ? ticket.getSourceTag().getSourceTagOrTenantId() : null);

        Customer customer = ticket.getCustomer();
        Customer localCustomer = new Customer();

        String fname = customer.getFirstName();
        String lname = customer.getLastName();

        // A null, empty or whitespace-only name, such as "  ", is replaced by a prompt text, so
        // both names sent are never blank.
        fname = (TextUtils.isEmpty(fname) || fname.trim().length() == 0) ? "Please enter First Name" : fname;
        lname = (TextUtils.isEmpty(lname) || lname.trim().length() == 0) ? "Please enter Last Name" : lname;

        localCustomer.setFirstName(fname);
        localCustomer.setLastName(lname);
        localCustomer.setAddress(customer.getAddress());
        localCustomer.setCity(customer.getCity());
        localCustomer.setState(customer.getState());
        localCustomer.setZip(customer.getZip());
        localCustomer.setAccountUid(customer.getAccountUid());
        // The customer is sent only through the customer attributes, with the customer field
        // itself cleared.
        localTicket.setCustomer(null);
        localTicket.setCustomerAttributes(localCustomer);
        localTicket.setVideoCapture(ticket.getVideoCapture());
        localTicket.setCustomFields(ticket.getCustomFields());
        this.setTicket(localTicket);
    }
}
