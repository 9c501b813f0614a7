// Stand-in for the image chooser library (not served). choose() fires the gallery intent (request
// code 291) or the camera intent (294); submit() copies the image that came back into a file in
// the given folder of the app's external files and hands that file to the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    public static final int REQUEST_PICK_PICTURE = 291, REQUEST_CAPTURE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final File folder;
    private ImageChooserListener listener;
    private File cameraFile;

    /**
     * Unlike the library, which makes thumbnails when shouldCreateThumbnails is true, this stub
     * ignores that argument and makes none.
     */
    public ImageChooserManager(Activity activity, int type, String foldername, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(activity.getExternalFilesDir(null), foldername);
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public String choose() throws Exception {
        folder.mkdirs();
        if (type == REQUEST_CAPTURE_PICTURE) {
            cameraFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            activity.startActivityForResult(intent, type);
            return cameraFile.getAbsolutePath();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, type);
        return null;
    }

    /**
     * This stub copies the image and calls the listener on the calling thread, whereas the library
     * processes the image on a background thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            File target;
            if (requestCode == REQUEST_CAPTURE_PICTURE) {
                target = cameraFile;
            } else {
                folder.mkdirs();
                target = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
            listener.onImageChosen(new ChosenImage(target.getAbsolutePath()));
        } catch (Exception e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }
}
