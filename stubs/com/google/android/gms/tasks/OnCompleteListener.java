// Stand-in for Google Play services' OnCompleteListener: the real tasks library comes with Play services, which this machine lacks.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
