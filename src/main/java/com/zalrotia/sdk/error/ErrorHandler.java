package com.zalrotia.sdk.error;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that remembers the most recent error and pushes it to every registered observer; the
 * list and fields are unsynchronized, so calls are expected on one thread.
 */
public class ErrorHandler implements ErrorObservable{

    private static ErrorHandler sErrorHandler;
    private List<ErrorObserver> mObservers = new ArrayList<>();

    private String mErrorMsg;
    private Throwable mThrowable;

    private ErrorHandler(){}

    /**
     * Get Instance of error handler
     * @return instance
     */
    public static final ErrorHandler getInstance(){
        // Lazy creation with no lock; two threads racing here could each build an instance.
        if (sErrorHandler == null)
            sErrorHandler = new ErrorHandler();
        return sErrorHandler;
    }

    /**
     * Send error to observers
     */
    @Override
    public void notifyObservers() {
        // Nothing is sent when there are no observers or when both the message and the throwable
        // are null.
        if (!mObservers.isEmpty() && (mThrowable != null || mErrorMsg != null)){
            for (ErrorObserver observer : mObservers) {

                // Exactly one overload is called per observer, chosen by which of message and
                // throwable are set.
                if (mThrowable != null && mErrorMsg != null)
                    observer.handleError(mErrorMsg, mThrowable);
                else if (mThrowable != null && mErrorMsg == null)
                    observer.handleError(mThrowable);
                else if (mThrowable == null && mErrorMsg != null)
                    observer.handleError(mErrorMsg);
            }
        }
    }

    /**
     * Register new error observer
     * @param observer the observer to register
     */
    @Override
    public void registerObserver(ErrorObserver observer) {
        // Keeps each observer at most once, so a repeated register does not produce duplicate
        // callbacks.
        if (!mObservers.contains(observer))
            mObservers.add(observer);
    }

    /**
     * Remove registered observer
     * @param observer the observer to remove
     */
    @Override
    public void removeObserver(ErrorObserver observer) {
        if (mObservers.contains(observer))
            mObservers.remove(observer);
    }

    /**
     * Set error to all observers.
     * You can send to observers '1st error message'
     * or '2nd throwable'
     * or both (1st error message && 2nd throwable)
     * @param throwable the thrown exception
     * @param errorMsg the message text
     */
    public void setError(Throwable throwable, String errorMsg){
        // Both null and empty messages skip the log, but an empty message is still stored and
        // delivered to observers.
        if (!TextUtils.isEmpty(errorMsg))
            Log.e(ErrorHandler.class.getSimpleName(), errorMsg);
        if (throwable != null)
            throwable.printStackTrace();

        // The error is kept after notifying, so a later notifyObservers call repeats the same
        // error.
        this.mThrowable = throwable;
        this.mErrorMsg = errorMsg;
        notifyObservers();
    }

    /**
     * Send error to observers with some messages
     * @param throwable the thrown exception
     * @param msgs the message texts
     */
    public void setErrorWithLog(@NonNull Throwable throwable, @NonNull  String... msgs){
        // Unlike setError, this does not store the error, so a later notifyObservers will not
        // repeat it.
        if (!mObservers.isEmpty()){
            for (ErrorObserver observer : mObservers){
                // Every message is delivered to an observer before its throwable, and each
                // observer gets the full set before the next one starts.
                for (String msg : msgs)
                    observer.handleError(msg);
                observer.handleError(throwable);
            }
        }
    }
}
