// Stand-in for Google Play services' Task: the real tasks library comes with Play services, which this machine lacks.
// The stand-ins only make tasks that have already succeeded, so listeners are called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    /** A task that has succeeded with result. */
    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs on the caller's thread before returning; the real Task posts listeners to the main
        // thread.
        listener.onComplete(this);
        return this;
    }
}
