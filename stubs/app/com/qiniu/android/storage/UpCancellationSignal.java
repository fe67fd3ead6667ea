package com.qiniu.android.storage;

// Replacement of Qiniu's upload cancel signal (a type of UploadOptions; never asked).

public interface UpCancellationSignal {
    boolean isCancelled();
}
