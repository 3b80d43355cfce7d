/*
 * Shows the verification-code step: a code-entry widget, the phone number, a resend control with a
 * 60-second countdown and an agreement link, with user actions passed to a Listener. The
 * constructor inflates the layout, binds the widgets and click handlers, hooks a completion
 * callback to the code widget and raises the keyboard. startCountdown runs a Timer whose ticks go
 * through a Handler to update the resend label. stopCountdown ends the timer, re-enables resending
 * and notifies the listener.
 */
package com.jallelor.bluegogo.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeView extends LinearLayout implements View.OnClickListener {


	private Context context;
	private View view;
	private VerifyCodeView.Listener listener;

	private SecurityCodeView edit_security_code;
	private ImageButton ib_login_back;
	private Timer timer;
	private TextView tv_phone;
	private ImageButton ib_login_close;
	private TextView tv_sendverfiy;
	private TextView tv_user_greement;
	private LinearLayout ll_user_greement;
	private TextView tv_login_error;
	private TextView tv_login_title;


	public VerifyCodeView(Context context) {
		super(context);
		this.context = context;

		view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_common_view2,
				null);

		findViews();
		initEvent2();
		addView(view);
	}


	/**
	 * The listener is set only after this(context) has finished the setup and shown the keyboard.
	 */
	public VerifyCodeView(Context context,VerifyCodeView.Listener listener) {
		this(context);
		this.listener = listener;

	}


	/**
	 * 查找控件封装
	 */
	private void findViews() {
		tv_login_title = (TextView) view.findViewById(R.id.tv_login_title);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_login_error = (TextView) view.findViewById(R.id.tv_login_error);
		tv_user_greement = (TextView) view.findViewById(R.id.tv_user_greement);
		ll_user_greement = (LinearLayout) view.findViewById(R.id.ll_user_greement);
		tv_sendverfiy = (TextView) view.findViewById(R.id.tv_sendverfiy);
		ib_login_back = (ImageButton) view.findViewById(R.id.ib_login_back);
		ib_login_close = (ImageButton) view.findViewById(R.id.ib_login_close);
		edit_security_code = (SecurityCodeView) view.findViewById(R.id.edit_security_code);

		//监听
		ib_login_back.setOnClickListener(this);
		ib_login_close.setOnClickListener(this);
		tv_sendverfiy.setOnClickListener(this);
		tv_user_greement.setOnClickListener(this);

	}


	/**
	 * 监听初始化
	 */
	private void initEvent2() {
		ib_login_back.setVisibility(View.VISIBLE);
		tv_login_error.setVisibility(View.GONE);
		// Completion and validity changes from the code widget reach the listener through
		// InputCompleteCallback.
		edit_security_code.setInputCompleteListener(new InputCompleteCallback());
		//弹出键盘
		showKeyboard();

	}

	/**
	 * 弹出键盘
	 */
	public void showKeyboard(){
		edit_security_code.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit_security_code, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 验证码协议查看
	 * @param flag
	 */
	public void setAgreementVisible(boolean flag){
		// true makes the agreement row invisible while it keeps its space; false shows it.
		int visible = flag  ? View.INVISIBLE:View.VISIBLE;
		ll_user_greement.setVisibility(visible);
	}
	/**
	 * 错误提示
	 *
	 */
	public void showError(boolean flag,String error){
		if(flag){
			// The error and the agreement row swap places, and GONE frees the hidden one's space.
			ll_user_greement.setVisibility(View.GONE);
			tv_login_error.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(error)) {
				tv_login_error.setText(error);
			}			
		}else {
			ll_user_greement.setVisibility(View.VISIBLE);
			tv_login_error.setVisibility(View.GONE);	
		}
	}	

	/**
	 * 清空验证码
	 */
	public void clearCode(){
		//清空原来验证码
		edit_security_code.clear();
	}

	/**
	 * 开始计时
	 */
	public void startCountdown(){
		timer = new Timer();
		timer.schedule(new TimerTask() {

			// A per-task counter: ticks send 60, 59 and so on down to 0, one per second, after a
			// 60 ms start delay.
			int recLen = 60 ;
			@Override
			public void run() {
				// The timer thread must not touch views, so each tick is posted to
				// countdownHandler.
				Message message = new Message();		
				message.what = recLen--;
				countdownHandler.sendMessage(message);				
			}
		}, 60 , 1000 );
	}
	/**
	 *停止计时
	 */
	public void stopCountdown(){
		// The null check makes a second call do nothing, so onCountdownEnd fires once per
		// countdown.
		if (timer != null) {
			timer.cancel();
			timer = null;
			tv_sendverfiy.setFocusable(true);
			tv_sendverfiy.setClickable(true);
			tv_sendverfiy.setText(R.string.login_tv_send_again);
			tv_sendverfiy.setTextColor(Color.parseColor("#0090ff"));
			listener.onCountdownEnd();
		}
	}



	//点击、输入和计时结束回调
	public interface Listener {  

		//点击事件
		void onBackClick(); 
		void onCloseClick(); 
		void onSendCodeClick(); 
		void onAgreementClick();
		void onSubmit(String code);
		void onInputValidChanged(boolean valid);
		void onCountdownEnd();
	}


	/**
	 * 计时器
	 */
	private Handler countdownHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			// Positive values show the seconds left and lock the resend control; 0 ends the
			// countdown through stopCountdown.
			if (msg.what > 0) {
				tv_sendverfiy.setText(msg.what + "s");
				tv_sendverfiy.setFocusable(false);
				tv_sendverfiy.setClickable(false);
				tv_sendverfiy.setTextColor(Color.parseColor("#bbbbbb"));
				
			}else{
				stopCountdown();
			}

		}	
	};


	//调用监听实现按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_login_back:
			listener.onBackClick();
			break;
		case R.id.ib_login_close:
			listener.onCloseClick();
			break;
		case R.id.tv_user_greement:
			listener.onAgreementClick();
			break;
		case R.id.tv_sendverfiy:
			listener.onSendCodeClick();
			break;
		default:
			break;
		}
	}

	/**
	 *	当手机验证码验证完成的时候---监听回调后实现
	 *
	 */
	class InputCompleteCallback implements SecurityCodeView.InputCompleteListener{
		/**输入完成--提交验证码*/
		@Override
		public void onComplete() {
			// Passes the widget's whole content once input is complete.
			listener.onSubmit(edit_security_code.getEditContent());
		}
		//输入状态变化
		@Override
		public void onValidChanged(boolean valid) {
			listener.onInputValidChanged(valid);
		}
	
	}


	public void setLeftText(String mobileNumber) {
		// The phone number is shown in the grouped format from TextUtil.
		tv_phone.setText(TextUtil.formatGroupedDigits(mobileNumber));
		
	}


	
	public void setSendCodeText(String text) {
		tv_sendverfiy.setText(text);
		
	}


	public void setSendCodeTextClick(boolean clickable) {
		tv_sendverfiy.setClickable(clickable);
		// The text colour follows the clickable state, using the same colours as the countdown's
		// locked and reset states.
		if (clickable) {
			tv_sendverfiy.setTextColor(Color.parseColor("#0090ff"));
		}else {
			tv_sendverfiy.setTextColor(Color.parseColor("#bbbbbb"));
		}
		
		
	}


	public void setTitle(String text) {
		// An empty title leaves the existing title in place.
		if (!TextUtils.isEmpty(text)) {
			tv_login_title.setText(text);
		}
	}
}
