/*
 * Lets the user take a camera photo or choose a gallery image, then hands a file path to a
 * callback. The constructor builds a two-item chooser dialog and show() displays it. Either choice
 * starts an activity for a result, so the host must forward onActivityResult here. Gallery results
 * are turned into a file path through the media store; camera results reuse the path stored when
 * the camera was launched. Unless compression is skipped, the image is downsampled and re-encoded
 * as JPEG, and the new file's path, or null if that failed, goes to the callback.
 */
package com.jallelor.bluegogo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallelor.bluegogo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class ImagePicker {

    interface ImageCallback {
        public void onImageSelected(String absolutePath);
    }

    private String defaultPhotoPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath()
            + File.separator + "bluegogo_" + System.currentTimeMillis();
    /**
     * Shared between launch and result: startCamera sets it before the camera starts, the gallery
     * branch overwrites it, and onActivityResult reads it.
     */
    private String selectedPath = null;

    /**
     * When true, results go to cropPhoto and the callback is not called; the constructor and
     * startGalleryPick overwrite this default.
     */
    private boolean skipCompression = true;
    private Activity activity;
    private ImageCallback callback;
    private AlertDialog chooserDialog;

    ImagePicker(Activity activity, ImageCallback callback, boolean isSkipCompression) {
        this.activity = activity;
        this.callback = callback;
        skipCompression = isSkipCompression;
        createDialog();
    }

    /**
     * Rounds the raw ratio up to a power of two when it is 8 or less (3 gives 4, 6 gives 8), and
     * otherwise up to a multiple of 8 (13 gives (13+7)/8*8 = 16).
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength,
                                           int maxNumOfPixels) {
        int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private void cropPhoto(String path) {
    }

    /**
     * Request code 11123 marks gallery results in onActivityResult.
     */
    private void startGalleryPick(boolean isSkipCompression) {
        skipCompression = isSkipCompression;
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 11123);
    }

    /**
     * Needs options filled by a bounds-only decode. The result is the larger of the two limits:
     * for a 4000x3000 image with minSideLength 480 and maxNumOfPixels 384000, lowerResolution is
     * ceil(sqrt(31.25)) = 6 and upperBound is min(8, 6) = 6, so 6 is returned.
     */
    private static int computeSampleRatio(BitmapFactory.Options options, int minSideLength,
                                          int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A value of -1 means no limit of that kind; with no pixel limit the lower bound is 1,
        // with no side limit the upper bound is 128.
        int lowerResolution = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        // Images smaller than minSideLength give an upperBound of 0, so for 400x300 the lower
        // bound of 1 wins.
        if (upperBound < lowerResolution) {
            return lowerResolution;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerResolution;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns the path of a new timestamped JPEG in the public Pictures folder, or null when
     * storage is not mounted, the source cannot be decoded, or any step throws.
     */
    private String compressImage(String filename) {
        String savedPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardTempFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath(), "bluegogo_"
                    + System.currentTimeMillis() + "_avatar");
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, which the sample size needs; the
                // second decode loads pixels at 1/inSampleSize per side, so the 4000x3000 example,
                // rounded to 8, gives about 500x375.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, options);
                options.inSampleSize = calculateSampleSize(options, Math.min(800, 480), 384000);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPurgeable = true;

                Bitmap bm = BitmapFactory.decodeFile(filename, options);
                if (bm != null) {
                    OutputStream outStream = new FileOutputStream(sdcardTempFile);

                    // Quality 40 of 100; the bitmap is recycled right after, as only the written
                    // file is kept.
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, outStream);

                    if (!bm.isRecycled())
                        bm.recycle();

                    outStream.close();
                    savedPath = sdcardTempFile.getAbsolutePath();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_LONG).show();
        }
        return savedPath;
    }

    /**
     * The dialog is built once; item 0 starts the camera and item 1 the gallery, and any other
     * index does nothing.
     */
    private void createDialog() {
        String[] select_image_array = activity.getResources().getStringArray(R.array.select_image_array);
        if (chooserDialog == null) {
            chooserDialog = new AlertDialog.Builder(activity)
                    .setItems(select_image_array, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case 0: // camera
                                    startCamera();
                                    break;

                                case 1: // gallery
                                    startGalleryPick(skipCompression);
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    /**
     * The camera writes to a fixed file named tmp_avatar in the external storage root, so each
     * capture replaces the last one.
     */
    private void startCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File output = new File(Environment.getExternalStorageDirectory(), "tmp_avatar");
            Uri imgUri = Uri.fromFile(output);
            // Stored before launch because the camera result is expected through EXTRA_OUTPUT
            // rather than a path in the returned intent.
            selectedPath = output.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

            try {
                intent.putExtra("return-data", true);
                // Request code 11124 marks camera results in onActivityResult.
                activity.startActivityForResult(intent, 11124);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(activity, "No camera app available", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_LONG).show();

            return;
        }
    }

    public void show() {
        if (chooserDialog != null) {
            chooserDialog.show();
        }
    }

    /**
     * Only RESULT_OK results with one of the two request codes are handled; cancelled or unknown
     * results change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11123: // gallery
                    if (data != null) {
                        imageUri = data.getData();
                        selectedPath = null;
                        Cursor cursor = null;
                        try {
                            // Prefer the file path from the media store
                            cursor = activity.getContentResolver().query(imageUri, new String[]{
                                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE
                            }, null, null, null);
                            if (cursor != null) {
                                // If the cursor is empty, getString throws; the catch swallows it
                                // and the finally block falls back to the URI path.
                                cursor.moveToFirst();
                                selectedPath = cursor.getString(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Falls back to the URI's own path when the media store gives none.
                            if (TextUtils.isEmpty(selectedPath)) {
                                selectedPath = imageUri.getPath();
                            }
                        }

                        if (skipCompression) {
                            cropPhoto(selectedPath);
                            return;
                        }

                        // compressImage may return null, and the callback then receives null.
                        selectedPath = compressImage(selectedPath);

                        callback.onImageSelected(selectedPath);

                    }
                    break;
                case 11124: // camera
                    // Camera results need no lookup because selectedPath was set in startCamera.
                    if (skipCompression) {
                        cropPhoto(selectedPath);
                        return;
                    }

                    selectedPath = compressImage(selectedPath);

                    callback.onImageSelected(selectedPath);
                    break;
            }

        }
    }

}
