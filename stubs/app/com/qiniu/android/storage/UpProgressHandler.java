package com.qiniu.android.storage;

// Replacement of Qiniu's upload progress callback (a type of UploadOptions; never called).

public interface UpProgressHandler {
    void progress(String key, double percent);
}
