package com.jph.takephoto.model;

// Replacement of TakePhoto's result: the image taken, or null when it failed.

public class TResult {
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
