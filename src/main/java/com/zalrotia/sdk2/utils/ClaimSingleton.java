/*
 * Holds one process-wide TicketDetailed claim that callers store and read through a single lazily
 * created instance.
 */
package com.zalrotia.sdk2.utils;

import restmodule.models.ticket.TicketDetailed;

public class ClaimSingleton {
    private static volatile ClaimSingleton instance;
    private TicketDetailed claim;

    private ClaimSingleton() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance. The claim stays null
     * until setClaim runs.
     */
    public static synchronized ClaimSingleton getInstance() {
        if (instance == null) {
            instance = new ClaimSingleton();
        }
        return instance;
    }

    public TicketDetailed getClaim() {
        return claim;
    }

    public void setClaim(TicketDetailed claim) {
        this.claim = claim;
    }
}
