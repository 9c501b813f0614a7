// Stand-in for the image chooser library (not served): told of the chosen image or of an error.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
