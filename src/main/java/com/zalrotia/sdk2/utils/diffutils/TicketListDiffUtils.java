/*
 * Compares two snapshots of a ticket list for RecyclerView's DiffUtil, and separately prunes local
 * claims for tickets the server no longer returns. Identity comes from the ticket id and content
 * equality from each ticket's Gson JSON. checkRemovedTickets runs on an LvgAsyncTask. It takes the
 * adapter ids missing from the server list and looks each one up by id. It deletes the local claim
 * only when that lookup answers 404.
 */
package com.zalrotia.sdk2.utils.diffutils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.async.AsyncExceptionHandler;
import com.zalrotia.sdk.async.AsyncResultCallback;
import com.zalrotia.sdk.async.LvgAsyncTask;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import restmodule.models.BaseModel;
import restmodule.models.ticket.Ticket;
import restmodule.net.RestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TicketListDiffUtils extends DiffUtil.Callback {

    private static final String TAG = TicketListDiffUtils.class.getSimpleName();

    @NonNull
    private final List<Ticket> oldList;
    @NonNull
    private final List<Ticket> newList;

    /**
     * Gson type token for Ticket, so both tickets in areContentsTheSame are serialized with the
     * same declared type.
     */
    private static final Type typeToken = new TypeToken<Ticket>() {
    }.getType();

    /**
     * Null lists become empty and both are copied, so DiffUtil works on snapshots: later changes
     * to the caller's lists cannot shift the positions it asks about.
     */
    public TicketListDiffUtils(List<Ticket> oldList, List<Ticket> newList) {
        if (oldList == null) {
            oldList = new ArrayList<>();
        }
        if (newList == null) {
            newList = new ArrayList<>();
        }
        this.oldList = new ArrayList<>(oldList);
        this.newList = new ArrayList<>(newList);
    }


    /**
     * Does nothing unless both lists are non-empty. The lookups report back through Retrofit
     * callbacks, so the method returns before any claim is deleted.
     */
    public static void checkRemovedTickets(@NonNull List<Ticket> adapterList, @NonNull List<Ticket> serverList) {
        if (adapterList.size() != 0 && serverList.size() != 0) {
            new LvgAsyncTask<>(
                    () -> {
                        List<Integer> oldTicketsIds = new ArrayList<>();

                        // Only the first min(server, adapter) adapter tickets are checked. For
                        // adapter ids [1,2,3,4] and server ids [2,3,5], size is 3 and the list
                        // starts as [1,2,3]. Removing the server ids leaves [1], and ticket 4 is
                        // never looked up.
                        int size = Math.min(serverList.size(), adapterList.size());
                        for (int i = 0; i < size; i++) {
                            oldTicketsIds.add(adapterList.get(i).getId());
                        }
                        for (Ticket ticket : serverList) {
                            // getId yields an Integer, so this removes by value, not by index.
                            // Only the first equal id is removed, so an id the adapter holds twice
                            // stays once.
                            oldTicketsIds.remove(ticket.getId());
                        }
                        for (final Integer oldTicketId : oldTicketsIds) {
                            RestManager.getTicket().getTicketById(oldTicketId, new Callback<Ticket>() {
                                @Override
                                public void success(Ticket ticket, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Only a 404 response deletes the local claim for that ticket;
                                    // a found ticket, an error without a response or any other
                                    // status leaves the claim in place.
                                    if (error.getResponse() != null && 404 == error.getResponse().getStatus()) {
                                        Claims.deleteClaimByTicketId(oldTicketId);
                                    }
                                }
                            });
                        }
                        return null;
                    },
                    new AsyncResultCallback<Void>() {
                        @Override
                        public void onResultReceived(Void response) {
                        }
                    },
                    new AsyncExceptionHandler() {
                        @Override
                        public void onError(Exception exception) {
                            Log.e(TAG, "crash -> " +
                                    (serverList == null ? "serverList is null" : "serverList.size() = " + serverList.size()) +
                                    (adapterList == null ? "adapterList is null" : "adapterList.size() = " + adapterList.size())
                            );
                            exception.printStackTrace();
                        }
                    }).execute();
        }
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Ticket oldTicket = oldList.get(oldItemPosition);
        Ticket newTicket = newList.get(newItemPosition);

        // Ids are compared as ints because == on two boxed Integers compares references; both ids
        // must be non-null or intValue throws.
        return oldTicket.getId().intValue() == newTicket.getId().intValue();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Ticket oldTicket = oldList.get(oldItemPosition);
        Ticket newTicket = newList.get(newItemPosition);
        // Contents match only when both tickets serialize to the same JSON, so every field Gson
        // writes takes part in the comparison.
        String oldTicketStr = BaseModel.getGson().toJson(oldTicket, typeToken);
        String newTicketStr = BaseModel.getGson().toJson(newTicket, typeToken);
        return (oldTicketStr != null) && oldTicketStr.equals(newTicketStr);
    }
}
