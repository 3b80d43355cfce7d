/*
 * Shows a one-field login step, for either a phone number or a password, and passes user actions
 * to a Listener. The constructor inflates the layout and binds the widgets in findViews. initEvent
 * then focuses the field, raises the keyboard and attaches a TextWatcher; setView3 repeats this
 * sequence on a newly inflated layout. The isEye flag, set by setPasswordMode, chooses the mode.
 * In phone mode the watcher inserts grouping spaces and the icon clears the text; in password mode
 * the watcher enables the confirm button by length and the icon toggles visibility.
 */
package com.jallelor.bluegogo.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;

/**
 * 输入view
 */
public class LoginInputView extends LinearLayout implements View.OnClickListener{

	private Context context;
	private LayoutInflater mInflater;
	private Listener listener;

	private View view;
	private LinearLayout ll_root;
	private TextView tv_login_title;
	private TextView tv_login_forget;
	private ImageButton ib_login_back;
	private ImageButton ib_login_close;
	/**
	 * One icon with two roles: a clear button in phone mode and a visibility toggle in password
	 * mode.
	 */
	private ImageView iv_login_eye;
	private TextView tv_login_error;
	private EditText et_login_input;
	private Button btn_login_ok;
	/**
	 * The last text seen by the watcher; the eye setters use its length to put the cursor at the
	 * end.
	 */
	private String inputText;
	/**
	 * Whether the password is shown as plain text; it flips on each eye tap in password mode.
	 */
	boolean isShow = false;
	/**是否是密码模式*/
	private boolean isEye;



	public LoginInputView(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent, then attached by addView once findViews and initEvent have
		// wired it.
		view = (LinearLayout) mInflater.inflate(R.layout.view_common_view1, null);

		findViews();
		initEvent();
		addView(view);

	}

	/**
	 * The listener is assigned after this(context) has already run the keyboard and watcher setup;
	 * the watcher checks it for null before calling it.
	 */
	public LoginInputView(Context context, Listener listener) {
		this(context);
		this.listener = listener;

	}
	/**
	 * 控件查找赋值
	 */
	private void findViews() {
		ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		tv_login_title = (TextView) view.findViewById(R.id.tv_login_title);
		tv_login_forget = (TextView) view.findViewById(R.id.tv_login_forget);
		ib_login_back = (ImageButton) view.findViewById(R.id.ib_login_back);
		ib_login_close = (ImageButton) view.findViewById(R.id.ib_login_close);

		tv_login_error = (TextView) view.findViewById(R.id.tv_login_error);
		et_login_input = (EditText) view.findViewById(R.id.et_login_input);
		btn_login_ok = (Button) view.findViewById(R.id.btn_login_next);
		iv_login_eye = (ImageView) view.findViewById(R.id.iv_login_eye);

		// All five clickable widgets go to onClick, which dispatches on the view id.
		btn_login_ok.setOnClickListener(this);
		ib_login_back.setOnClickListener(this);
		ib_login_close.setOnClickListener(this);
		tv_login_forget.setOnClickListener(this);
		iv_login_eye.setOnClickListener(this);

	}

	/**
	 * 初始化注册文本框监听
	 */
	private void initEvent() {
		et_login_input.requestFocus();// 自动获取焦点
		// 弹出键盘
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(et_login_input, InputMethodManager.SHOW_IMPLICIT);
		// 注册文本变化
		et_login_input.addTextChangedListener(new TextWatcher() {
			// 是否是删除
			boolean isDeleting = false;

			// An edit that removes more characters than it adds counts as a deletion; for example,
			// a backspace gives before=1 and count=0.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 统计长度，判断是否是删除
				if (before > count) {
					isDeleting = true;
				} else {
					isDeleting = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 当文本发生变化时，回调该函数
			@Override
			public void afterTextChanged(Editable s) {
				inputText = et_login_input.getText().toString();	
				
				//返回监听
				if (listener != null) {
					listener.onInputChanged(inputText);
				}
				// Any edit hides an error shown earlier.
				tv_login_error.setVisibility(View.INVISIBLE);

				//更新按钮和输入框背景
				if (inputText.length() == 0) {
					setConfirmButtonBackground(false);
					setEditTextBackground(false);
					
				}else {
					setEditTextBackground(true);
					// In password mode the button state is set further down by the length check
					// instead.
					if (!isEye) {
						setConfirmButtonBackground(true);
					}				
				}
				
				//如果为输入手机号码框
				if (!isEye) {
					     // 加入空格
					    if (!isDeleting) {
				        // Grouping applies only from two characters on. When typing brings the
				        // length to 4 or 9, a space goes before the last character: "1234" becomes
				        // "123 4", and 11 digits end as 13 characters. The insert fires the
				        // watcher again at length 5 or 10, which matches neither case, so it goes
				        // no further.
				        if (s.length() > 0 && s.length() > 1) {
				            if (s.length() == 4 || s.length() == 9) {
				                s.insert(s.length() - 1, " ");
				            }
				        }
					    }
					    // 删除空格
					    if (isDeleting) {
					        if (s.length() > 0 && s.length() > 1) {
					            if (s.length() == 4 || s.length() == 9) {
					                // Deleting back to length 9 or 4 leaves a trailing space, as
					                // in "123 4567 8" becoming "123 4567 ", so that space is
					                // removed as well.
					                s.delete(s.length() - 1, s.length());
					            }
					        }
					    }
					    //清除按钮
					    if(s.length() > 0){
							setImageClose(true);
						}else {
							iv_login_eye.setVisibility(INVISIBLE);
							setEditTextBackground(false);
						}
				}else {
					// 密码长度不少于6位时启用按钮
					if (s.length() >= 6) {
						btn_login_ok.setClickable(true);
						setConfirmButtonBackground(true);
					} else {
						btn_login_ok.setClickable(false);
						setConfirmButtonBackground(false);
					}
				}
			}
		});

	}


	//弹出键盘
	public void showKeyboard(){
		 et_login_input.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
		.showSoftInput(et_login_input, InputMethodManager.SHOW_IMPLICIT);
	}
	// 定义接口，回调输入变化和点击事件
	public interface Listener {
		public void onNextClick();

		public void onForgetClick();
		
		public void onCloseClick();	

		/**
		 * Receives the field's raw text, including any spaces the watcher inserted.
		 */
		public void onInputChanged(String phone);
	}

	/**
	 * 错误提示
	 * @param show 是否显示
	 * @param text 错误提示
	 */

		public void showError(boolean show,String text){
			if(show){
				tv_login_error.setVisibility(View.VISIBLE);
				
				// An empty text keeps the previous message but still shows the view.
				if (!TextUtils.isEmpty(text)) {
					tv_login_error.setText(text);
				}			
			}else {
				tv_login_error.setVisibility(View.INVISIBLE);
			}	
		}
		
		
	//调用监听实现点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_next:
			listener.onNextClick();
			break;
		case R.id.ib_login_close:
			listener.onCloseClick();
			break;
		case R.id.iv_login_eye:
			// Clearing fires the watcher at length 0, which resets the button and the underline.
			if(!isEye){//不是密码模式---》清除
				et_login_input.setText("");
				setImageClose(false);
			}else{//密码模式--》切换状态
				//切换密码是否可见
				isShow = !isShow;
				// Passes the new isShow state so the icon and the text transformation stay in step
				// with it.
				setImageEyeBackground(isShow);
				}	
			
			
			break;
		case R.id.tv_login_forget:
				listener.onForgetClick();
				break;
		default:
			break;
		}
	}

	//完成按钮显示文字
	public void setConfirmButton(String text){			
		btn_login_ok.setText(text);
	}
	public void setConfirmButtonBackground(Boolean flag){
		//启用按钮
		 if(flag){
			btn_login_ok.setBackgroundResource(R.mipmap.bg_btn_next_press);
		}else {
			btn_login_ok.setBackgroundResource(R.mipmap.bg_btn_next_next);
		}	
	}
	public void setEditTextBackground(boolean flag){
		if(flag){
			// The arguments are left, top, right and bottom: the oval stays on the right and only
			// the bottom line changes with flag.
			et_login_input.setCompoundDrawablesWithIntrinsicBounds(null, 
					null, 
					getResources().getDrawable(R.drawable.shape_oval),
					getResources().getDrawable(R.drawable.shape_line_press));
			
		}else{
			et_login_input.setCompoundDrawablesWithIntrinsicBounds(null, 
					null, 
					getResources().getDrawable(R.drawable.shape_oval),
					getResources().getDrawable(R.drawable.shape_line));
		}		
	}
	/**
	 * 设置输入框填充内容
	 * @param content
	 */
	public void setEditTextContent(String content) {
		if(!TextUtils.isEmpty(content)){
			// The grouped form is computed twice, once for the text and once to place the cursor
			// at its end.
			et_login_input.setText(TextUtil.formatGroupedDigits(content));
			setConfirmButtonBackground(true);
			setImageClose(true);
			et_login_input.setSelection( TextUtil.formatGroupedDigits(content).length());
		}else {
			et_login_input.setText(content);
		}	
	}

	/**
	 * 输入框默认显示文字(电话号码模式、密码模式)
	 * @param hint
	 */

	public void setEditTextHint(String hint){	
		// Clearing the text fires the watcher, so the button and underline return to their empty
		// state.
		et_login_input.setText("");
		et_login_input.setHint(hint);
	}
	
	/** 标题*/
	public void setTitle(String title){
		tv_login_title.setText(title);
	}

	/**设置编辑框类型*/	
	public void setEditTextType(int type){
		// type is also the maximum length. 13 selects phone mode, which fits 11 digits plus the
		// two spaces the watcher inserts. Any other value selects text-password input with an
		// extra filter from TextUtil.
		et_login_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(type)});
		if(type==13){//电话号码模式
			et_login_input.setInputType(InputType.TYPE_CLASS_PHONE);
		}else {//密码模式
			et_login_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			TextUtil.addInputFilter(et_login_input, type, true,true);
		}
	}
	//忘记按钮
	public void setForgetText(boolean isShowView2){
		if(isShowView2){
			tv_login_forget.setVisibility(View.VISIBLE);
		}else {
			tv_login_forget.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * true shows the clear icon; false restores the eye background but hides the icon.
	 */
	public void setImageClose(boolean isShow){
		if(isShow){//显示--》清除
			iv_login_eye.setVisibility(View.VISIBLE);
			iv_login_eye.setBackgroundResource(R.mipmap.bg_clear);
		}else{//隐藏--》关闭
				iv_login_eye.setBackgroundResource(R.mipmap.bg_login_pwd_eye);
				iv_login_eye.setVisibility(View.INVISIBLE);	
		}
	}
	//显示或隐藏眼睛图标并切换密码显示方式
	public void setImageEye(boolean flag){
		// true shows the icon and masks the text; false unmasks the text and hides the icon.
		if(flag){
			iv_login_eye.setVisibility(View.VISIBLE);

			et_login_input.setTransformationMethod(PasswordTransformationMethod.getInstance());//***
		}else {
			et_login_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码

			iv_login_eye.setVisibility(View.INVISIBLE);	
		}
		//设置输入光标位置
 		et_login_input.setSelection(inputText.length());
	}

	//设置自己背景()
	public void setImageEyeBackground(boolean isShow){
		if(isShow){
			
			iv_login_eye.setBackgroundResource(R.mipmap.bg_login_pwd_eye_press);
			et_login_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
			
		}else {
			
			iv_login_eye.setBackgroundResource(R.mipmap.bg_login_pwd_eye);
			et_login_input.setTransformationMethod(PasswordTransformationMethod.getInstance());//***
		}
		//设置输入光标位置
 		et_login_input.setSelection(inputText.length());
	}
	
	/**
	 * 设置模式---手机号模式和密码模式
	 * @param isEye2 是否为密码模式
	 * @return 设置后的模式
	 */
	public boolean setPasswordMode(Boolean isEye2) {
		// Returns the value just stored.
		return this.isEye = isEye2;
			
	}

	/**
	 * 切换界面
	 * @param mode
	 */
	public void setView3(boolean mode){
		// The old layout is dropped and the new one rebound, which also attaches a fresh watcher;
		// isEye, isShow and the listener keep their values.
		this.removeAllViews();
		
		if(mode){
				view = (LinearLayout) mInflater.inflate(R.layout.view_common_view3, null);

		}else{
		view = (LinearLayout) mInflater.inflate(R.layout.view_common_view1, null);
		}	
		findViews();
		initEvent();
		addView(view);
	}
}
