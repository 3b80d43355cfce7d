/*
 * Sends a server charge request for an order, then passes the returned charge payload to Ping++
 * for channels 0 and 1 or to the WeChat SDK for channel 4. Channel 2 reports success directly.
 * pendingCharges holds one entry per order while its request is in flight, so a repeated charge
 * call for that order is ignored. A preference flag records which SDK path ran last. A Handler
 * turns a result map into success or failure on a PayResultListener.
 */
package com.jallelor.bluegogo.businessservice.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.account.request.PayRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  封装所有的支付信息
 */
public class PayService {
	private static PayService instance = null;
	private IWXAPI wxApi = null;
	/**
	 * Shared across calls. It holds the charge string from the latest successful request and keeps
	 * its old value when the response map is null.
	 */
	private String chargeData = null;
	/**
	 * Keyed by order id. An entry is added only when ApiRequest.request returns a non-empty
	 * request id, and either callback removes it.
	 */
	private Map<String, ChargeInfo> pendingCharges = new HashMap<String, ChargeInfo>();

	public static int payStatus;
	/**
	 * Which screen started a WeChat deposit payment: 1 the deposit screen, 2 the auth screen.
	 */
	public static int paySource;
	private String resultStatus;
	private String resultMessage;
	private PayResultListener listener;

	private PayService(){
	}
	
	public static synchronized PayService getInstance(){
		if(instance == null){
			instance = new PayService();
		}
		return instance;
	}

	/**
	 * 发起支付
	 */
	public void charge(final Activity activity, final String orderId, String voucherId, final int channel,  final PayRequestCallback callback)  {
		// A second charge for an order whose request is still pending does nothing, not even a
		// failure callback.
		if (pendingCharges.get(orderId) == null) {

			
			PayRequest payRequest = new PayRequest(orderId, voucherId, channel);

			payRequest.setCallback(new ApiCallback() {
				@Override
				public void onError(int googType , String shopMsg){
					AppLogger.log("BGPingXXCharge", "onFailure: errorCode--" + googType  + "errorMsg--" + shopMsg);
					pendingCharges.remove(orderId);
					callback.onFailure(googType, shopMsg,channel);
				}

				@Override
				public void onStringMapResult(Map<String, String> map) {
					// The entry is removed before dispatching because startAlipay and
					// startWechatPay proceed only when no pending entry exists for the order.
					pendingCharges.remove(orderId);
					if (map != null){
						chargeData = map.get("charge");
					}
					switch (channel) {
						case 0:
							startAlipay(activity, orderId, chargeData);
							break;
						case 1:
							startAlipay(activity,orderId,chargeData);
							break;
						case 4:
							// Channel 4 sets the public payStatus to 3 before handing off to
							// WeChat. Channel 2 needs no SDK step and reports success with a null
							// result. Unlisted channels get no callback at all.
							payStatus = 3;
							startWechatPay(activity, orderId, chargeData);
							break;
						case 2:
							callback.onSuccess(null);
							break;
						default:
							break;
					}

				}

			});
			String requestId = ApiRequest.request(payRequest);
			if (!TextUtils.isEmpty(requestId)) {
				ChargeInfo chargeInfo = new ChargeInfo();
				chargeInfo.chargeId = requestId;
				pendingCharges.put(orderId, chargeInfo);
			}
		}

	}

	private static class ChargeInfo {
		String chargeId;
	}
	
	private void startAlipay(final Activity activity, final String orderId, String charge) {
		if (pendingCharges.get(orderId) == null && !TextUtils.isEmpty(chargeData)){
			// This path sets the flag to true and startWechatPay sets it to false, so
			// isForceStatus tells which of the two ran last.
			setForceStatus(true);
			Pingpp.createPayment(activity, charge);
		}
	}

	public void startWechatPay(final Context context, final String orderId, String charge) {
		if (pendingCharges.get(orderId) == null && !TextUtils.isEmpty(charge)){
			PayService.getInstance().setForceStatus(false);//设置微信支付强制状态
			if (wxApi == null){
				wxApi = WXAPIFactory.createWXAPI(context, null);
			}
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			try {
				// All seven keys must be present in the charge JSON. A missing one throws
				// JSONException, which is only printed, so no request is sent.
				JSONObject payObject = new JSONObject(charge);
				PayReq req = new PayReq();
				req.appId = payObject.getString("appid");
				req.partnerId = payObject.getString("partnerid");
				req.prepayId = payObject.getString("prepayid");
				req.nonceStr = payObject.getString("noncestr");
				req.timeStamp = payObject.getString("timestamp");
				req.packageValue = payObject.getString("package");
				req.sign = payObject.getString("paySign");

				wxApi.sendReq(req);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	public void setForceStatus(boolean status){
		PrefsUtil.putBoolean(ApplicationCn.getInstance(),"FORCE_STATUS",status);
	}

	public boolean isForceStatus(){
		return PrefsUtil.getBoolean(ApplicationCn.getInstance(),"FORCE_STATUS");
	}

	public static class PayRequestCallback{
		public void onSuccess(String result){};

		public void onFailure(int errorId,String erroMsg,int channel){};
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					@SuppressWarnings("unchecked")
					Map<String, String> result = (Map<String, String>) msg.obj;
					if (null != result) {

						for (String key : result.keySet()) {

							if (TextUtils.equals(key, "resultStatus")) {
								resultStatus = result.get(key);
							} else if (TextUtils.equals(key, "result")) {
								resultMessage = result.get(key);
							} else if (TextUtils.equals(key, "memo")) {

							}
						}

						// Only the status string 9000 counts as success. Any other value, or none,
						// goes to onPayFailure, provided a listener is set.
						if (TextUtils.equals(resultStatus, "9000")) {
							if (listener != null)
								listener.onPaySuccess();
						} else {
							if (listener != null)
								listener.onPayFailure();
						}
					}
					break;
			}
		}
	};

	interface PayResultListener {

		void onPaySuccess();

		void onPayFailure();
	}
}
