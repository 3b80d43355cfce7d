/*
 * Lets the user pick an image from the gallery and preview it. Tapping the image view sends a pick
 * request, onActivityResult decodes the returned content into the bitmap field and shows it, and
 * the submit button closes the screen. The bitmap field holds the only decoded image, and each new
 * pick recycles the previous one before decoding.
 */
package com.jallelor.bluegogo.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.io.IOException;
import java.io.InputStream;

public class BGUploadPhotoActivity extends LoadingActivity  {

    private BGTitleBar titleBar = null;
    private ImageView photoView = null;
    private Button submitBtn = null;
    /**
     * Image currently shown; null until a pick succeeds, and null again after a failed decode.
     */
    Bitmap bitmap;

    private void initViews() {

        this.titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        this.titleBar.setItem("ID_TITLE", View.VISIBLE, "拍摄身份证照片", -1);
        this.titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        this.photoView = (ImageView) findViewById(R.id.iv_upload);
        this.submitBtn = (Button) findViewById(R.id.btn_submit);
    }

    private void initListeners() {

        // The photo is picked from the gallery; request 2001 is read back in onActivityResult.
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, null);
                pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickPhoto, 2001);
            }
        });

        this.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the activity; the picked bitmap is not handed anywhere from this
                // listener.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent skips the whole block and keeps the current image; resultCode is not
        // read, so only the presence of data decides.
        if (requestCode == 2001 && data != null) {
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try {
                // Recycling and clearing before decoding means only one decoded image is held at a
                // time.
                if (bitmap != null){
                    bitmap.recycle();
                    bitmap = null;
                }
                InputStream in = cr.openInputStream(uri);
                try {
                    // decodeStream returns null for content it cannot decode, which leaves bitmap
                    // null.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            /* 将Bitmap设定到ImageView */
            photoView.setImageBitmap(bitmap);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_photo);
        // setContentView must run first so that findViewById finds the views, and initViews must
        // run before initListeners, which attaches to the fields initViews fills.
        this.initViews();
        this.initListeners();
    }
}
