/*
 * Holds a billing model's id, description, display text, colour and a Base64-encoded image, and
 * turns that image into bitmaps on demand. getLoadedImg decodes and scales the image once and
 * caches it in img. getSelectedImg uses that cache and draws it over a shadow resource into a
 * second cached bitmap. The clear methods recycle these caches, so the next getter call rebuilds
 * them.
 */
package com.jallelor.bluegogo.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import com.jallelor.bluegogo.ApplicationMy;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.base.BGBaseBean;

public class BGBillingModelBean extends BGBaseBean {

    private String id;

    private String des;

    private String display;

    private String color;

    private String imgString;

    private Bitmap img;

    private Bitmap selectedImg;

    /**
     * Recycles only the loaded image; selectedImg, already drawn from it, is kept until
     * clearSelectedImg runs.
     */
    public void clearLoadedImg() {
        if (img != null) {
            img.recycle();
            img = null;
        }
    }

    public void clearSelectedImg() {
        if (selectedImg != null) {
            selectedImg.recycle();
            selectedImg = null;
        }
    }

    public String getColor() {
        return color;
    }

    public String getDes() {
        return des;
    }

    public String getDisplay() {
        return display;
    }

    public String getId() {
        return id;
    }

    public String getImgString() {
        return imgString;
    }

    /**
     * The scale is densityDpi / 480, so on a 240 dpi screen a 100x100 image is cached as 50x50,
     * and at 480 dpi it keeps its size. Invalid Base64 or undecodable bytes raise an exception
     * that is caught, leaving img null so the next call tries again. Changing imgString later does
     * not drop an existing cache.
     */
    public Bitmap getLoadedImg() {
        if (imgString == null) return null;
        try {
            if (img == null) {
                byte[] byteArray = Base64.decode(imgString, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                Matrix matrix = new Matrix();
                float density = ApplicationMy.a().getResources().getDisplayMetrics().densityDpi;
                float scale = density / 480;
                matrix.postScale(scale, scale);
                img = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * The canvas is 99x132 scaled by densityDpi / 480. At 480 dpi the shadow goes at (21, 99) and
     * the image at the top-left, drawn second so it lies over the shadow. At 240 dpi the canvas is
     * 49x66.
     */
    public Bitmap getSelectedImg() {
        if (selectedImg != null) return selectedImg;
        // Makes sure img is decoded, since the drawing below reads the field directly.
        if (getLoadedImg() == null) return null;
        Canvas canvas = new Canvas();
        float density = ApplicationMy.a().getResources().getDisplayMetrics().densityDpi;
        float scale = density / 480;
        int width = (int) (99.0 * scale);
        int height = (int) (132.0 * scale);
        selectedImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(selectedImg);
        Paint shadowPaint = new Paint();
        Bitmap shadow = BitmapFactory.decodeResource(ApplicationMy.a().getResources(), R.mipmap.map_annotation_shadow);
        canvas.drawBitmap(shadow, 21 * scale, 99 * scale, shadowPaint);
        Paint imgPaint = new Paint();
        canvas.drawBitmap(img, 0, 0, imgPaint);
        return selectedImg;
    }


    public void setColor(String color) {
        this.color = color;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Clears neither img nor selectedImg, so call the clear methods for the getters to reflect a
     * new string.
     */
    public void setImgString(String imgString) {
        this.imgString = imgString;
    }
}
