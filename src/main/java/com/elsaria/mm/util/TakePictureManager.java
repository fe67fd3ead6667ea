/*
 * The caller creates the manager with an activity, may call setTailor, sets the listener, and then
 * starts the album or the camera. Answers arrive at the host activity, so its onActivityResult and
 * onRequestPermissionsResult must forward to attachToActivityForResult and
 * onRequestPermissionsResult here. The crop settings and the listener stay in place for every
 * later pick.
 */
package com.elsaria.mm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture from the album or the camera, crops it in-process when asked, writes it as a
 * JPEG into the cache folder and answers the listener with a file:// Uri. The camera's answer is
 * its small picture in the "data" extra, so no FileProvider is needed.
 */
public class TakePictureManager {
    /**
     * These request codes mark this manager's own activity results and its permission request; the
     * host must not reuse these numbers, or its own answers would be handled here.
     */
    private static final int CODE_ALBUM = 0x3301, CODE_CAMERA = 0x3302, CODE_PERMISSION = 0x3303;
    /** failed() codes: the camera permission was denied, the picture could not be read or written. */
    private static final int ERROR_PERMISSION = 0, ERROR_PICTURE = 1;

    private Activity mActivity;
    private boolean isTailor;
    private int aspectX, aspectY, outputX, outputY;
    private takePictureCallBackListener listener;

    public TakePictureManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Turns cropping on for every later picture, and no method here turns it off. Both aspect
     * values must be non-zero because crop divides by them.
     */
    public void setTailor(int aspectX, int aspectY, int outputX, int outputY) {
        isTailor = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public void setTakePictureCallBackListener(takePictureCallBackListener listener) {
        this.listener = listener;
    }

    public void startTakeWayByAlbum() {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CODE_ALBUM);
    }

    /**
     * Without the camera permission this method only asks for it; the camera opens later, when
     * onRequestPermissionsResult sees a grant and calls this method again.
     */
    public void startTakeWayByCarema() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, CODE_PERMISSION);
        else
            mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CODE_CAMERA);
    }

    /**
     * Example: grantResults {DENIED} for CAMERA gives failed(0, [CAMERA]). An empty grantResults,
     * as after an interrupted request, also fails, with an empty list.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CODE_PERMISSION) return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++)
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        if (grantResults.length > 0 && denied.isEmpty()) startTakeWayByCarema();
        else if (listener != null) listener.failed(ERROR_PERMISSION, denied);
    }

    /** A cancelled pick answers nothing. */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so this returns for a request code that is not one of ours,
        // for any result other than RESULT_OK, or when no Intent came back.
        if (requestCode != CODE_ALBUM && requestCode != CODE_CAMERA || resultCode != Activity.RESULT_OK || data == null)
            return;
        // Each pick gets a new millisecond-stamped name in the app cache, and the files are not
        // removed here.
        File file = new File(mActivity.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            Bitmap bitmap;
            if (requestCode == CODE_CAMERA) {
                // Missing extras, or an album stream that cannot be decoded, leave nothing usable;
                // the failure lands in the catch below and is reported as error 1.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            if (isTailor) bitmap = crop(bitmap);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.failed(ERROR_PICTURE, new ArrayList<String>());
            return;
        }
        // Reached only after the output stream has closed, so the file is complete when the
        // listener reads it.
        if (listener != null) listener.successful(isTailor, file, Uri.fromFile(file));
    }

    /** The largest centred part of the asked aspect, scaled to the output size. */
    private Bitmap crop(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        // The width is capped by the height at the asked aspect, and the height follows by integer
        // division. Example: 400x300 at 16:9 gives cw=min(400,533)=400, ch=225 and offset (0,37);
        // at 1:1 it gives 300x300 at (50,0). The final scale to outputX by outputY ignores the
        // aspect.
        int cw = Math.min(w, h * aspectX / aspectY), ch = cw * aspectY / aspectX;
        Bitmap part = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return Bitmap.createScaledBitmap(part, outputX, outputY, true);
    }

    public interface takePictureCallBackListener {
        void successful(boolean isTailor, File outFile, Uri filePath);

        void failed(int errorCode, List<String> deniedPermissions);
    }
}
