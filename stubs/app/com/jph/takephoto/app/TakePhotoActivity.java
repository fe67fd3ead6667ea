package com.jph.takephoto.app;

// Replacement of TakePhoto's base activity: starts the gallery (ACTION_PICK) or the camera
// (ACTION_IMAGE_CAPTURE, writing to the output Uri) for a result, crops the returned image about
// its centre to the asked aspect into the output Uri's file, and calls takeSuccess (the image's
// original path is that file) or takeFail.

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoActivity extends Activity {
    private static final int REQUEST_PHOTO = 1008;
    private TakePhoto takePhoto;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) takePhoto = new TakePhoto(this);
        return takePhoto;
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    void start(Intent intent, Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO) return;
        // A cancel goes to takeFail here, while TakePhoto reports it through takeCancel.
        if (resultCode != RESULT_OK) {
            takeFail(TResult.of(null), "cancelled");
            return;
        }
        try {
            Uri source = data != null && data.getData() != null ? data.getData() : outPutUri;
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            int w = image.getWidth(), h = image.getHeight();
            int cw = Math.min(w, h * cropOptions.getAspectX() / cropOptions.getAspectY());
            int ch = cw * cropOptions.getAspectY() / cropOptions.getAspectX();
            // The crop is made at once about the centre, with no cropping screen as in TakePhoto.
            Bitmap cropped = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
            try (OutputStream out = new FileOutputStream(outPutUri.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            takeSuccess(TResult.of(TImage.of(outPutUri.getPath())));
        } catch (Exception e) {
            takeFail(TResult.of(null), e.toString());
        }
    }
}
