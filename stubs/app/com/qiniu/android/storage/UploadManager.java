package com.qiniu.android.storage;

// Replacement of Qiniu's uploader, whose cloud cannot be reached: stores the file under its key
// in the bucket folder (system property qiniu.bucket, default <java.io.tmpdir>/qiniu-bucket) and
// calls complete on the main thread; an empty token or a missing file completes not OK.

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UploadManager {
    /**
     * The options are ignored, so no progress is reported and no cancel is checked, unlike Qiniu.
     */
    public void put(File file, String key, String token, final UpCompletionHandler complete, UploadOptions options) {
        final String k = key != null ? key : file.getName();
        ResponseInfo info;
        JSONObject response = null;
        if (TextUtils.isEmpty(token)) {
            info = new ResponseInfo(-5, "invalid token");
        } else if (file == null || !file.isFile()) {
            info = new ResponseInfo(-3, "file not exist");
        } else {
            File bucket = new File(System.getProperty("qiniu.bucket", System.getProperty("java.io.tmpdir") + "/qiniu-bucket"));
            bucket.mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(new File(bucket, k))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                info = new ResponseInfo(200, null);
                response = new JSONObject().put("key", k);
            } catch (IOException | JSONException e) {
                info = new ResponseInfo(-1, e.toString());
            }
        }
        final ResponseInfo i = info;
        final JSONObject r = response;
        new Handler(Looper.getMainLooper()).post(() -> complete.complete(k, i, r));
    }
}
