/*
 * Wraps values and REST requests as Callable objects. The base class simply returns the value
 * given to its constructor. Each nested subclass passes null instead, keeps its request arguments
 * in fields, and overrides call() to run one RestManager request and return its result on whatever
 * thread invokes call(). Exceptions thrown by the request propagate out of call() unchanged.
 */
package com.zalrotia.sdk2.helpers;

import android.location.Location;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.DateUtilities;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import restmodule.models.Demonstration;
import restmodule.models.LvgSettings;
import restmodule.models.Video;
import restmodule.models.ticket.SourceTag;
import restmodule.models.ticket.Ticket;
import restmodule.net.RestManager;

public class RxCallable<T> implements Callable<T> {

    /**
     * Returned unchanged by the base call(); every subclass leaves it null and never reads it.
     */
    private T objectThatWillBeReturnedAsCallable;

    public RxCallable(T objectThatWillBeReturnedAsCallable) {
        this.objectThatWillBeReturnedAsCallable = objectThatWillBeReturnedAsCallable;
    }

    @Override
    public T call() throws Exception {
        return objectThatWillBeReturnedAsCallable;
    }

    /**
     * Fetches settings through the public REST interface; the no-argument form sends null for both
     * object type and object id.
     */
    public static class GetSettings extends RxCallable<LvgSettings> {
        String objectType = null;
        Integer objectId = null;

        public GetSettings() {
            super(null);
        }

        public GetSettings(String objectType, Integer objectId) {
            super(null);
            this.objectType = objectType;
            this.objectId = objectId;
        }

        @Override
        public LvgSettings call() throws Exception {
            return RestManager.getPublic().getSettings(objectType, objectId);
        }
    }

    /**
     * Calls getTicketsAssignedToMe with no arguments each time call() runs, so every call makes a
     * fresh request.
     */
    public static class GetTicketsRx extends RxCallable<List<Ticket>> {

        public GetTicketsRx() {
            super(null);
        }

        @Override
        public List<Ticket> call() throws Exception {
            return RestManager.getTicket().getTicketsAssignedToMe();
        }
    }

    /**
     * Holds the new ticket's fields. call() passes them in a different order than the constructor
     * takes them, with sourceTag right after location, and always adds the fixed value "both" as
     * the last argument.
     */
    public static class PostNewTicket extends RxCallable<Ticket> {
        String requestID;
        String ticketExtID;
        Location location;
        String firstName;
        String lastName;
        String address;
        String city;
        String state;
        String zip;
        String policyNo;
        SourceTag sourceTag;

        public PostNewTicket(String requestID, String ticketExtID, Location location, String firstName, String lastName, String address, String city, String state, String zip, String policyNo, SourceTag sourceTag) {
            super(null);
            this.requestID = requestID;
            this.ticketExtID = ticketExtID;
            this.firstName = firstName;
            this.lastName = lastName;
            this.city = city;
            this.address = address;
            this.state = state;
            this.zip = zip;
            this.policyNo = policyNo;
            this.location = location;
            this.sourceTag = sourceTag;
        }

        @Override
        public Ticket call() throws Exception {
            return RestManager.getTicket().postNewTicket(requestID, ticketExtID, location, sourceTag, firstName, lastName, address, city, state, zip, policyNo, "both");
        }
    }


    /**
     * The date is turned into a string by DateUtilities.getDateTimeAsISOString only when call()
     * runs, then sent together with the claim.
     */
    public static class GetDemonstration extends RxCallable<Demonstration> {
        private Claims claims;
        private Date date;

        public GetDemonstration(Claims claims, Date date) {
            super(null);
            this.claims = claims;
            this.date = date;
        }

        @Override
        public Demonstration call() throws Exception {
            return RestManager.getDemonstration().getNewDemonstration(claims, DateUtilities.getDateTimeAsISOString(date));
        }
    }

    /**
     * Passes the given Video to RestManager.getVideo().create and returns whatever Video that call
     * gives back.
     */
    public static class GetVideo extends RxCallable<Video> {
        private Video video;

        public GetVideo(Video video) {
            super(null);
            this.video = video;
        }

        @Override
        public Video call() throws Exception {
            return RestManager.getVideo().create(video);
        }
    }
}
