// Stand-in for the image chooser library (not served): the file an image was copied to.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String getFileThumbnailSmall() {
        return path;
    }
}
