package com.zalrotia.sdk.error;

/**
 * A source of errors that keeps a list of observers and notifies them.
 */
public interface ErrorObservable {

    void notifyObservers();

    void registerObserver(ErrorObserver observer);

    void removeObserver(ErrorObserver observer);
}
