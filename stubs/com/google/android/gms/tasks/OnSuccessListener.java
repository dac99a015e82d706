// Stand-in for Play services' OnSuccessListener (play-services-tasks is not on the class path).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
