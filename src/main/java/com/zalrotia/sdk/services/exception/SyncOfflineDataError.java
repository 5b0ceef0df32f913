/*
 * Pairs a sync failure category with the Retrofit error that caused it. It is a plain value holder
 * rather than a Throwable, so it is passed around instead of thrown, and neither field can change
 * after construction.
 */
package com.zalrotia.sdk.services.exception;

import retrofit.RetrofitError;

public class SyncOfflineDataError {

    /**
     * Each constant carries fixed readable text returned by getErrorText. The constants separate
     * ticket creation failures from status/update, job completion and notes sync failures.
     */
    public enum SyncType {
        ERROR_TICKET("Ticket creation failure"),
        ERROR_TICKET_FROM_OTHER_TENANT("Ticket creation failure, user from other tenant"),
        ERROR_TICKET_NO_USER_AUTH("Ticket creation failure, user not registry"),
        ERROR_TICKET_SYNC_TASK("Ticket status and update failure"),
        ERROR_TICKET_JOB_COMPLETE("Ticket job complete sync failure"),
        ERROR_TICKET_NOTES("Ticket notes sync failure");

        private String errorText;

        SyncType(String errorText){
            this.errorText = errorText;
        }

        public String getErrorText() {
            return errorText;
        }
    }

    private SyncType syncType;
    /**
     * Stored exactly as the caller passes it, including null; nothing here checks it.
     */
    private RetrofitError retrofitError;

    public SyncOfflineDataError(SyncType syncType, RetrofitError retrofitError){
        this.syncType = syncType;
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError(){
        return retrofitError;
    }

    public SyncType getSyncType() {
        return syncType;
    }
}
