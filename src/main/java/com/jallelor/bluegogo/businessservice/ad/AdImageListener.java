package com.jallelor.bluegogo.businessservice.ad;

import android.util.Log;

import com.facebook.imagepipeline.g.b_2;
import com.facebook.imagepipeline.i.a_2;

import java.util.Map;

/**
 * Base listener for ad image requests. Its only effect is logging the request URI on three
 * callbacks. All other callbacks do nothing.
 */
public class AdImageListener implements b_2 {
  @Override public void a(String id) {

  }

  @Override public void a(String id, String callerContext) {

  }

  @Override public void a(String id, String callerContext, Map<String, String> extraMap) {

  }

  @Override
  public void a(String id, String callerContext, String imageOrigin) {

  }

  @Override public void a(a_2 request, Object callerContext, String id, boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.b());
  }

  @Override public void a(a_2 request, String callerContext, boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.b());
  }

  @Override
  public void a(a_2 request, String callerContext, Throwable throwable,
      boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.b());
  }

  @Override
  public void a(String id, String callerContext, Throwable throwable,
      Map<String, String> extraMap) {

  }

  @Override public void b(String id, String callerContext, Map<String, String> extraMap) {


  }

  /**
   * Reports false for every id.
   */
  @Override public boolean b(String id) {
    return false;
  }
}
