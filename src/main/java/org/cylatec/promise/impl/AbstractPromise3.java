package org.cylatec.promise.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A promise that its subclass settles once, with success(D) or failure(F); P is the type of its
 * progress. Callers receive the outcome through then(Callback): later, or at once when the promise
 * has already settled. An outcome after the first is ignored.
 */
public abstract class AbstractPromise3<D, F, P> {

    public interface Callback<D, F> {
        void onSuccess(D result);

        void onFailure(F reason);
    }

    private enum State {PENDING, RESOLVED, REJECTED}

    private State state = State.PENDING;
    private D result;
    private F reason;
    private final List<Callback<D, F>> callbacks = new ArrayList<>();

    public boolean isPending() {
        return state == State.PENDING;
    }

    protected void success(D result) {
        settle(State.RESOLVED, result, null);
    }

    protected void failure(F reason) {
        settle(State.REJECTED, null, reason);
    }

    public AbstractPromise3<D, F, P> then(Callback<D, F> callback) {
        if (isPending()) {
            callbacks.add(callback);
        } else {
            deliver(callback);
        }
        return this;
    }

    private void settle(State outcome, D result, F reason) {
        if (!isPending()) {
            return;
        }
        state = outcome;
        this.result = result;
        this.reason = reason;
        for (Callback<D, F> callback : callbacks) {
            deliver(callback);
        }
        callbacks.clear();
    }

    private void deliver(Callback<D, F> callback) {
        if (state == State.RESOLVED) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(reason);
        }
    }
}
