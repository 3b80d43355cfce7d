/*
 * Logs the source URI under the tag "BGADManager" when a Fresco image request starts, succeeds or
 * fails. Every producer-level callback is empty. AdManager subclasses it inline for its prefetch
 * and calls super first, so these log lines still appear next to its own success and failure
 * handling.
 */
package com.jallelor.bluegogo.businessservice.ad;

import android.util.Log;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

public class AdImageListener implements RequestListener {
  @Override public void onRequestCancellation(String id) {

  }

  @Override public void onProducerStart(String id, String callerContext) {

  }

  @Override public void onProducerFinishWithSuccess(String id, String callerContext, Map<String, String> extraMap) {

  }

  @Override
  public void onProducerEvent(String id, String callerContext, String imageOrigin) {

  }

  @Override public void onRequestStart(ImageRequest request, Object callerContext, String id, boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.getSourceUri());
  }

  @Override public void onRequestSuccess(ImageRequest request, String callerContext, boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.getSourceUri());
  }

  @Override
  public void onRequestFailure(ImageRequest request, String callerContext, Throwable throwable,
      boolean fetchSuccess) {
    Log.e("BGADManager", "imageuri=" + request.getSourceUri());
  }

  @Override
  public void onProducerFinishWithFailure(String id, String callerContext, Throwable throwable,
      Map<String, String> extraMap) {

  }

  @Override public void onProducerFinishWithCancellation(String id, String callerContext, Map<String, String> extraMap) {


  }

  @Override public void onUltimateProducerReached(String id, String producerName, boolean successful) {

  }

  /**
   * Returning false tells the pipeline that producers need not build extra maps for any request,
   * so the extraMap passed to the producer callbacks is not needed here.
   */
  @Override public boolean requiresExtraMap(String id) {
    return false;
  }
}
