package com.obladex.prometheus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DialogUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image of the intent's data to its centred square, the avatar's shape, and shows it.
 * Save writes it as a JPEG where MediaStore.EXTRA_OUTPUT says and returns that extra (read back
 * with Crop.getOutput); cancel returns nothing.
 */
public class CropImageActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Side of the saved square in pixels; larger images are scaled down to it.
     */
    private static final int MAX_SIZE = 512;

    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        try {
            Bitmap source = MediaStore.Images.Media.getBitmap(getContentResolver(), getIntent().getData());
            mCropped = cropCenterSquare(source);
            ((ImageView) findViewById(R.id.cropped_image)).setImageBitmap(mCropped);
        } catch (IOException e) {
            DialogUtils.alertUnexpectedError(this);
            findViewById(R.id.btn_save).setEnabled(false);
        }
    }

    /**
     * For example, a 400 x 300 image gives its middle 300 x 300.
     */
    static Bitmap cropCenterSquare(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Intent result = new Intent();
                result.putExtra(MediaStore.EXTRA_OUTPUT, output);
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
