// Stand-in for the AMap navigation SDK's AMapNaviViewOptions: the plain navi view draws none of these.
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
    private boolean settingMenuEnabled = true;
    private boolean layoutVisible = true;
    private Bitmap carBitmap;

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setCarBitmap(Bitmap bitmap) {
        carBitmap = bitmap;
    }
}
