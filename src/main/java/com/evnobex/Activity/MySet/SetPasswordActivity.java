/*
 * Drives an identity check before a password reset. The user enters a phone number, an image
 * captcha answer and an SMS code, and the screen sends them to a verification service through
 * xUtils. A session id from getSid ties the captcha image, the SMS request and the SMS check
 * together, so the later requests carry it once it has arrived. One TextWatcher copies all three
 * inputs into phoneStr, verifyStr and noteStr on every edit, and the click handlers read only
 * those fields. A successful SMS send starts a countdown thread that reports through the Handler.
 * A successful check opens SetVerifyActivity with the phone, code and sid.
 */
package com.evnobex.Activity.MySet;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.Code;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SetPasswordActivity extends BaseActivity {


	// 图片验证码Encapsulation object
	private Code code;
	// 应用对象
	private MyApp myApp;
	//缓存操作
	private SharedPreferences.Editor editor;

	// 手机号，短信码、图片验证码
	private String phoneStr;
	/**
	 * Filled only by the text watcher, so it stays null until some input field changes.
	 */
	private String noteStr;
	private String verifyStr;

	// 图片验证码
	private String codeStr;
	// 加载数据等待圈
	private Dialog dialog;
	// 短信验证码倒计时线程
	private Thread thread;
	// 图片验证码对象构建
	private ImageOptions imageOptions;
	// 图片验证码id；
	private String sid;

	/**
	 * Read from preferences in initialized. A value of "2" locks the phone field, and "1" makes
	 * this screen finish after a successful code check.
	 */
	private String login;

	// 输入框
	private EditText phoneEdit;
	private EditText noteEdit;
	private EditText actionEdit;

	private ImageView image;

	private TextView phoneView;
	private TextView verifyView;

	// the layout view of returning the MySet layer
	private RelativeLayout layout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setpassword_z;
	}

	@Override
	protected void setupViews() {
		myApp = (MyApp) getApplicationContext();
		editor = myApp.sharedPreferences.edit();
		// return the layout of the MySet
		layout = (RelativeLayout) findViewById(R.id.set_layout_on);
		// input the phone number
		phoneEdit = (EditText) findViewById(R.id.setpass_edit_note);
		// input the note verifycode
		noteEdit = (EditText) findViewById(R.id.setpass_edit_phone);
		// input the picture verify
		actionEdit = (EditText) findViewById(R.id.setpass_edit_cation);
		// getNote
		phoneView = (TextView) findViewById(R.id.setpass_view_num);
		verifyView = (TextView) findViewById(R.id.setpass_view_login);
		// verify picture
		image = (ImageView) findViewById(R.id.setpass_image_action);

		// getVerifycodeNum
		Code.getInstance().createBitmap();
		// Read after createBitmap, the same order the captcha click handler uses. The value goes
		// out as the code parameter of the image URL.
		codeStr = Code.getInstance().getCode();
		// 为编辑框添加文本变化监听器
		phoneEdit.addTextChangedListener(textWatcher);
		// All three fields share one watcher, so an edit in any of them refreshes all three cached
		// strings.
		noteEdit.addTextChangedListener(textWatcher);
		actionEdit.addTextChangedListener(textWatcher);

		// 对ImageView进行配置
		imageOptions = new ImageOptions.Builder().build();
		// Must run after the findViewById calls above, because it attaches handlers to layout,
		// phoneView, verifyView and image.
		setListeners();
	}

	@Override
	protected void initialized() {

		String phone = myApp.sharedPreferences.getString("number", null);
		login = myApp.sharedPreferences.getString("login", null);
		// Removing the key listener makes the phone field read-only while keeping the prefilled
		// number.
		if (login.equals("2")) {
			phoneEdit.setKeyListener(null);
		}
		if (phone != null && phone.length() > 0) {
			phoneEdit.setText(phone);
		}
		// A fresh instance has no sid, so the first open takes the getSid path, which calls
		// getImage itself once the service returns a sid.
		if (sid != null) {
			getImage();
		} else {
			getSid();
		}
	}

	private void getImage() {
		dialog = CustomProgressDialog.createDialog(SetPasswordActivity.this);
		dialog.show();
		String url =  "http://api.appservice.example/verify/img?sid=" + sid
				+ "&code=" + codeStr;
		Log.e("info", "-------url--------/verify/img");
		// The image is bound asynchronously, and the dialog is dismissed as soon as bind returns,
		// not when the image arrives.
		x.image().bind(image, url, imageOptions);
		dialog.dismiss();
	}

	private void getSid() {
		dialog = CustomProgressDialog.createDialog(SetPasswordActivity.this);

		dialog.show();
		String url = "http://api.appservice.example/verify/sid";
		Log.e("info", "-------url--------" + url);
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "----getSid---result--------");
				try {
					// A code of "1" counts as success: the sid is stored from data and the captcha
					// image is requested with it. Any other code shows the service's message.
					if (result.getString("code").equals("1")) {
						JSONObject jo = result.getJSONObject("data");
						sid = jo.getString("sid");
						getImage();
					} else {
						ContentUtil.makeToast(SetPasswordActivity.this,
								result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getSid---onError--------");
				ContentUtil.makeToast(SetPasswordActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "-------onCancelled--------");
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error and cancel alike, so the dialog is dismissed
				// in every outcome.
				dialog.dismiss();
				Log.e("info", "-------onFinished--------");
			}

		});
		dialog.dismiss();
	}

	// 短信验证码倒计时显示
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the seconds left. Any nonzero value keeps the button disabled and shows
			// the count, and 0 re-enables it with the retry text and its normal background.
			if (msg.arg1 != 0) {
				String time = msg.arg1 + "秒";
				phoneView.setEnabled(false);
				phoneView.setText(time);
			} else {
				phoneView.setEnabled(true);
				phoneView.setBackgroundResource(R.drawable.bg_appstart_right);
				phoneView.setText("重新获取");
			}
		}
	};

	private void getNote() {

		dialog = CustomProgressDialog.createDialog(SetPasswordActivity.this);

		dialog.show();
		// Only the captcha answer is URL-encoded. Phone and sid are appended as they are, and
		// smsType is fixed at 1.
		String url = "http://api.appservice.example/verify/sms?code="
				+ Uri.encode(verifyStr)
				+ "&phone="
				+ phoneStr
				+ "&smsType=1&sid=" + sid;
		Log.e("info", "---getNote----url--------/verify/sms");
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "----getNote---result--------" + result);
				try {
					if (result.getString("code").equals("1")) {
						ContentUtil.makeToast(SetPasswordActivity.this,
								"验证码发送成功，请注意查收！");
						phoneView.setEnabled(false);
						phoneView
								.setBackgroundResource(R.drawable.bg_appstart_rignt_tw);
						thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Each pass sleeps one second before posting, so 60 appears after
								// one second and 0 arrives about 61 seconds after the start.
								for (int i = 60; i >= 0; i--) {
									try {
										Thread.sleep(1000);
										Message msg = handler.obtainMessage();
										msg.arg1 = i;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
										// The interrupt from onDestroy lands in sleep, and
										// returning here stops any further messages to the
										// handler.
										return;
									}
								}
							}
						});
						thread.start();
					} else {
						// Every non-"1" code shows the captcha error toast, whatever message the
						// service sent.
						ContentUtil.makeToast(SetPasswordActivity.this, "图片验证码输入错误！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getNote---onError--------");
				ContentUtil.makeToast(SetPasswordActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "-------onCancelled--------");
			}

			@Override
			public void onFinished() {
				dialog.dismiss();
				Log.e("info", "-------onFinished--------");
			}

		});
	}

	private void getVerifyNote() {

		dialog = CustomProgressDialog.createDialog(SetPasswordActivity.this);

		dialog.show();
		String url =  "http://api.appservice.example/verify/checksmscode?code="
				+ Uri.encode(noteStr)
				+ "&phone=" + phoneStr + "&sid=" + sid;
		Log.e("info", "---getVerifyNote----url--------/verify/checksmscode");
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "--getVerifyNote-----result--------"
						+ result);
				try {
					// On success the phone, SMS code and sid go to SetVerifyActivity. This screen
					// stays on the back stack unless login is "1".
					if (result.getString("code").equals("1")) {
						Intent intent = new Intent(SetPasswordActivity.this,
								SetVerifyActivity.class);
						intent.putExtra("noteStr", noteStr);
						intent.putExtra("phoneStr",phoneStr);
						intent.putExtra("sid",sid);
						startActivity(intent);
						if(login.equals("1")){
							finish();
						}
					} else {
						ContentUtil.makeToast(SetPasswordActivity.this,
								result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getVerifyNote---onError--------");
				ContentUtil.makeToast(SetPasswordActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "-------onCancelled--------");
			}

			@Override
			public void onFinished() {
				dialog.dismiss();
				Log.e("info", "-------onFinished--------");
			}

		});
	}

	private void setListeners() {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The phone must be non-null, exactly 11 characters and pass isMobileNo.
						// For example, a 10-digit number shows the invalid-phone toast and sends
						// no request.
						if (phoneStr != null && phoneStr.length() == 11
								&& ContentUtil.isMobileNo(phoneStr)) {
							// 是否有正确的code
							if(verifyStr.length()==0){
								// An empty captcha field blocks the SMS request.
								ContentUtil.makeToast(SetPasswordActivity.this, "图片验证码无效!");
							}else{
								getNote();
							}
						} else {
							ContentUtil.makeToast(SetPasswordActivity.this, "手机号无效!");
						}
					}
				});

		verifyView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The watcher only changes this view's background. The click calls getVerifyNote
				// with whatever the fields currently hold.
				getVerifyNote();

			}});
		image.setOnClickListener(new View.OnClickListener(){

			@Override
				public void onClick(View v) {
				// Tapping the captcha makes a new codeStr, then reloads the image with the
				// existing sid, or fetches a sid first when there is none.
				Code.getInstance().createBitmap();
				codeStr = Code.getInstance().getCode();
				if(sid!=null){
				getImage();
				}else{
					getSid();
				}
			}});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics time only the period this screen is in
		// the foreground.
		MobclickAgent.onPageStart("身份验证");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("身份验证");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			// Interrupting the countdown thread ends its loop, so it stops posting to the handler
			// once the activity is gone.
			thread.interrupt();
		}
	}

	/**
	 * 监听器
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads all three fields each time, not just the one that changed, so the cached
			// strings always match the current input.
			phoneStr = phoneEdit.getText().toString();
			verifyStr = actionEdit.getText().toString();
			noteStr = noteEdit.getText().toString();

			// The active background appears only when all three inputs are non-empty; otherwise
			// the inactive one is restored.
			if (noteStr.length() > 0 && verifyStr.length() > 0
					&& phoneStr.length() > 0) {
				verifyView.setBackgroundResource(R.drawable.bg_appstart_button);
			} else {
				verifyView.setBackgroundResource(R.drawable.bg_appstart_gou);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


}
