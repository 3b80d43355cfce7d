/*
 * Decodes a Base64 image string into a bitmap scaled for screen density, and composes a second
 * "selected" bitmap that draws it over a shadow resource. getLoadedImg decodes once and caches the
 * result in img. getSelectedImg calls it first, then caches its own composite in selectedImg. The
 * two clear methods recycle and drop each cache on its own, so the next getter call rebuilds it.
 */
package com.jallelor.bluegogo.libcommon.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.R;

public class BGBillingModelBean extends BGBaseBean {

    private String id;
    private String color;
    private String des;
    private String display;
    private String imgString;
    private Bitmap img;
    private Bitmap selectedImg;

    /**
     * A recycled bitmap can no longer be drawn, so any reference that getLoadedImg returned
     * earlier must be dropped before this runs.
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
     * The cached img is reused even after setImgString until clearLoadedImg drops it. A decode
     * failure, including a null result from decodeByteArray, is caught and leaves img null, so the
     * method returns null and the next call tries again. Example: at 320 dpi the scale is 0.667,
     * so a 300x150 source becomes 200x100.
     */
    public Bitmap getLoadedImg() {
        if (imgString == null) {
            return null;
        }

        try {
            if (img == null) {
                byte[] bytes = Base64.decode(imgString, Base64.DEFAULT);
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Matrix matrix = new Matrix();
                float density = CommonApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
                // images are provided for 480 dpi screens
                float scale = density / 480.0F;
                matrix.postScale(scale, scale);
                img = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img;
    }

    /**
     * At 240 dpi the scale is 0.5. The canvas is then 49x66, because 99*0.5 truncates to 49. The
     * shadow lands at (10.5, 49.5), and img is drawn at the origin on top of it.
     */
    public Bitmap getSelectedImg() {
        if (selectedImg != null) {
            return selectedImg;
        }

        if (getLoadedImg() == null) {
            return null;
        }

        Canvas canvas = new Canvas();
        float density = CommonApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
        float scaleDensity = density / 480.0F;
        selectedImg = Bitmap.createBitmap((int) (99.0 * scaleDensity), (int) (132.0 * scaleDensity), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(selectedImg);
        canvas.drawBitmap(BitmapFactory.decodeResource(CommonApplication.getInstance().getResources(), R.mipmap.map_annotation_shadow), 21.0F * scaleDensity, 99.0F * scaleDensity, new Paint());
        canvas.drawBitmap(img, 0, 0, new Paint());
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

    public void setImgString(String imgString) {
        this.imgString = imgString;
    }
}
