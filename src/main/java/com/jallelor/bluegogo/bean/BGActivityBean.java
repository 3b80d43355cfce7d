/*
 * Holds one activity entry whose picture arrives as Base64 text in img and is turned into bitmaps
 * only on demand. getLoadedImg decodes that text once, scales it to the screen density and caches
 * the result. getSelectedImg builds on it: it first makes sure the loaded image exists, then draws
 * it over a shadow into a second cached bitmap. Both bitmaps are transient, so they stay out of
 * the bean's serialized form. They are released only through the two clear methods.
 */
package com.jallelor.bluegogo.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 活动实体类
 */
public class BGActivityBean extends BGBaseBean {

    private int id;
    private String desc = "";
    private String img = "";
    private String color;
    private transient Bitmap loadedImg = null;
    private transient Bitmap selectedImg = null;
    private int billingModelId;

    /**
     * Recycles the cached decoded bitmap so the next getLoadedImg decodes img again; setImg alone
     * leaves the old cached bitmap in place.
     */
    public void clearLoadedImg() {
        if (loadedImg != null) {
            loadedImg.recycle();
            loadedImg = null;
        }
    }

    /**
     * The selected bitmap is a separate drawing, so it stays usable after clearLoadedImg and needs
     * its own clear.
     */
    public void clearSelectedImg() {
        if (selectedImg != null) {
            selectedImg.recycle();
            selectedImg = null;
        }
    }

    public int getBillingModelId() {
        return billingModelId;
    }

    public String getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Decodes the Base64 text and scales it by densityDpi/480, so a 480 dpi screen keeps the size,
     * 320 dpi gives about two thirds and 240 dpi half. Any failure, including text that does not
     * decode to an image, is caught and yields null.
     */
    public Bitmap getLoadedImg() {
        try {
            if (img != null) {
                if (loadedImg == null) {
                    byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                    Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Matrix matrix = new Matrix();
                    float scale = ApplicationCn.getInstance().getResources().getDisplayMetrics().densityDpi/480.0f;
                    matrix.postScale(scale, scale);//长和宽放大缩小的比例
                    loadedImg = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }

                return loadedImg;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calling getLoadedImg first fills loadedImg, which is drawn below, and stops early when there
     * is no picture.
     */
    public Bitmap getSelectedImg() {
        if (selectedImg != null) {
            return selectedImg;
        }

        if (getLoadedImg() == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        float scale = ApplicationCn.getInstance().getResources().getDisplayMetrics().densityDpi/480.0f;
        // The canvas is 99 by 132 units at 480 dpi, truncated after scaling: at 240 dpi the scale
        // is 0.5 and the bitmap is 49 by 66 pixels.
        selectedImg = Bitmap.createBitmap((int)(99*scale), (int)(132*scale), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(selectedImg);
        // The shadow goes first so the picture drawn next lies over it; at 240 dpi its top left
        // corner sits at (10.5, 49.5).
        canvas.drawBitmap(BitmapFactory.decodeResource(ApplicationCn.getInstance().getResources(),
                R.mipmap.map_annotation_shadow), 21*scale, 99*scale, new Paint());
        canvas.drawBitmap(loadedImg, 0, 0, new Paint());

        return selectedImg;
    }

    public void setBillingModelId(int billingModelId) {
        this.billingModelId = billingModelId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
