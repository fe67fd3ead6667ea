package com.qiniu.android.storage;

// Replacement of Qiniu's upload options: taken and ignored (nothing is sent anywhere).

import java.util.Map;

public final class UploadOptions {
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
    }
}
