// Stand-in for the gms Tasks result holder: a task already finished with its result.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    /**
     * This task can never fail or be cancelled, unlike a gms Task.
     */
    public Task(TResult result) {
        this.result = result;
    }

    /** The listener gets the result on the main thread. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
