package com.jallelor.bluegogo.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * @Description :  加载Fresco图片工具类
 */

public class DraweeImageLoader {
    public static void setResourceImage(Context ctx,SimpleDraweeView simpleDraweeView, int res){
        Uri uri = Uri.parse("res://" + ctx.getPackageName() + "/" + res);
        simpleDraweeView.setImageURI(uri);
    }


}
