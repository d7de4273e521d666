/*
 * Holds the temp file shared by the shutter click, which has the camera app write into it, and
 * onActivityResult, which reads it back, so a capture must finish before the file is decoded. A
 * decoded photo is cropped to its centre square and scaled to 960x960. It then becomes the App's
 * base image, and ThemeChoose opens.
 */
package com.qualezo.fotome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.qualezo.fotome.helper.FindStorage;

import java.io.File;

/**
 * Launcher. Shows the tutorial until it was seen; its shutter button asks the camera app for a
 * photo, whose centre square becomes the base image that ThemeChoose edits.
 */
public class CameraPreview extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is true, so a first run goes to Tutorial; returning right after finish skips
        // the layout and the photo file.
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("showTutorial", true)) {
            startActivity(new Intent(this, Tutorial.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_camera);
        // The folder comes from the first storage that exists or can be made and written; each
        // capture reuses the same file name.
        photoFile = new File(FindStorage.prepareStorage(FindStorage.getStorageDirectories(), "Fotome"), "FM_camera.tmp");

        findViewById(R.id.shutterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full photo to this content URI
                // instead of returning only a small image in data.
                capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CameraPreview.this, "com.qualezo.fotome.fileprovider", photoFile));
                // Without this grant the camera app could not write to the app's content URI.
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(capture, REQUEST_CAPTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request leaves this screen as it is.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) {
            return;
        }
        Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        // decodeFile gives null when the file is missing or not an image.
        if (photo == null) {
            return;
        }
        // The crop is centred: a 4000x3000 photo gives side 3000 and offsets 500 and 0, so 500
        // columns are cut from each side.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        ((App) getApplication()).setBaseImage(Bitmap.createScaledBitmap(square, 960, 960, true));

        // The base image must be set in App before ThemeChoose starts, because the editor reads it
        // from there.
        startActivity(new Intent(this, ThemeChoose.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }
}
