/*
 * Holds one activity entry's fields plus an image delivered as a Base64 string in img, and lazily
 * turns that string into two cached bitmaps, a normal one and one enlarged by 1.2. Both getters
 * decode img, scale it by the screen densityDpi divided by 480, and keep the result in a transient
 * field so it is built once and is not serialized. The clear methods recycle and drop those
 * caches. setImg leaves the caches untouched, so they keep the bitmap built from the earlier
 * string until cleared.
 */
package com.jallelor.bluegogo.module.main.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BGActivityBean extends BGBaseBean {

    private int activityBg;
    private String activityDesc;
    private String activityIcon;
    private String activityImage;
    private String activityUrl;

    private int billingModelId;

    private String id;
    private String img;

    private int price;
    private String priceDesc;

    /**
     * transient keeps decoded bitmaps out of serialization; null means not built yet or already
     * cleared.
     */
    private transient Bitmap loadedImg = null;
    private transient Bitmap selectedImg = null;

    /**
     * Recycles the bitmap, so a view still showing an earlier getLoadedImg() result must stop
     * using it; the next getter call decodes again.
     */
    public void clearLoadedImg() {
        if (null != loadedImg) {
            loadedImg.recycle();
            loadedImg = null;
        }
    }

    public void clearSelectedImg() {
        if (null != selectedImg) {
            selectedImg.recycle();
            selectedImg = null;
        }
    }

    public int getActivityBg() {
        return activityBg;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityIcon() {
        return activityIcon;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public int getBillingModelId() {
        return billingModelId;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns null when img is null or when decoding or scaling throws; the exception is only
     * printed and nothing is cached.
     */
    public Bitmap getLoadedImg() {
        Bitmap bitmap = null;
        if (null != img) {
            try {
                if (null == loadedImg) {
                    byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                    // If the bytes are not an image, decodeByteArray gives null, getWidth below
                    // then throws, and the catch makes the method return null.
                    Bitmap originalBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Matrix matrix = new Matrix();
                    // Scale is densityDpi/480: a 320 dpi screen gives 0.667, so a 300x300 source
                    // becomes about 200x200; a 480 dpi screen keeps it at 1.0.
                    float scale = (1.0f * ApplicationCn.getInstance().getResources().getDisplayMetrics().densityDpi / 480);
                    matrix.postScale(scale, scale);
                    // With filter set to true the matrix is applied with smoothing; the result
                    // becomes the cache that later calls return directly.
                    loadedImg = Bitmap.createBitmap(originalBmp, 0, 0, originalBmp.getWidth(), originalBmp.getHeight(), matrix, true);
                }
                bitmap = loadedImg;
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return bitmap;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    /**
     * Works like getLoadedImg but fills its own cache and applies an extra 1.2 factor.
     */
    public Bitmap getSelectedImg() {
        Bitmap bitmap = null;
        if (null != img) {
            try {
                if (null == selectedImg) {
                    byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                    Bitmap originalBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Matrix matrix = new Matrix();
                    float scale = (1.0f * ApplicationCn.getInstance().getResources().getDisplayMetrics().densityDpi / 480);
                    // At 320 dpi this is 0.667 × 1.2 = 0.8, so a 300x300 source becomes 240x240;
                    // at 480 dpi it is 1.2, giving 360x360.
                    matrix.postScale(scale * 1.2f, scale * 1.2f);
                    selectedImg = Bitmap.createBitmap(originalBmp, 0, 0, originalBmp.getWidth(), originalBmp.getHeight(), matrix, true);
                }
                bitmap = selectedImg;
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return bitmap;
    }

    public void setActivityBg(int activityBg) {
        this.activityBg = activityBg;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityIcon(String activityIcon) {
        this.activityIcon = activityIcon;
    }

    public void setActivityImage(String activityImage) {
        this.activityImage = activityImage;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setBillingModelId(int billingModelId) {
        this.billingModelId = billingModelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Leaves loadedImg and selectedImg as they are; a new string only shows after the matching
     * clear method runs.
     */
    public void setImg(String img) {
        this.img = img;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }
}
