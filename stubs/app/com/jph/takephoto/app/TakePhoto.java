package com.jph.takephoto.app;

// Replacement of TakePhoto's picker: opens the system gallery or camera for its activity, which
// crops the returned image into the output Uri.

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.CropOptions;

public class TakePhoto {
    private final TakePhotoActivity activity;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        activity.start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), outPutUri, options);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        activity.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outPutUri), outPutUri, options);
    }
}
