// Stand-in for com.google.firebase.storage.OnProgressListener (not the real library): upload progress callback.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
