/*
 * Runs a coupon purchase form: the user enters a name, a phone number, an image captcha and an SMS
 * code, then pays with Alipay or WeChat Pay. Setup fetches a session id from the server, and that
 * id selects the captcha image. The SMS request reuses the same id and starts a 60-second resend
 * countdown. Tapping pay fetches a fresh session id, checks the SMS code and creates the order; on
 * success a bottom popup offers the two payment platforms. Form state lives in fields kept current
 * by one shared text watcher, and the isClick flag decides where each session-id reply goes.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.Code;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.Utils.PayResult;
import com.evnobex.View.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AppStartActivity extends BaseActivity {
	private EditText nameEdit, phoneEdit, noteEdit, imageEdidt;
	private ImageView imageView, clearOn, clearTw;
	private TextView noteView, payView, loginView, priceText, againText, stateText;
	/**
	 * Current text of the captcha, name, phone and SMS code fields, refreshed by the text watcher;
	 * codeStr is the value sent as code when the captcha image is loaded.
	 */
	private String numStr, nameStr, phoneStr, codeStr, noteStr;
	/**
	 * Coupon code, price and company name come from the launching intent; sid is the id used for
	 * the captcha image, the SMS send and the SMS check, and it stays null until getSid answers
	 * while isClick is true.
	 */
	private String mStr, price, name, sid;
	private Code code;
	private PopupWindow popWin;
	private View popView;
	private LayoutInflater inflater;
	private ImageOptions imageOptions;
	private SharedPreferences.Editor editor;
	private MyApp myApp;
	private Dialog dialog;
	/**
	 * True until the pay button is pressed. getSid reads it to decide whether a returned id feeds
	 * the captcha image or is saved for order creation. Nothing here sets it back to true.
	 */
	private boolean isClick = true;
	/**
	 * Session id kept in shared preferences under "sid". It is loaded at start, replaced when the
	 * pay flow fetches a new id, replaced again by the order response, and sent with both prepay
	 * requests.
	 */
	private String sidS;
	/**
	 * Held so that onDestroy can interrupt the countdown.
	 */
	private Thread thread;
	private TextView priceView, alipayView, weixinView;
	private IWXAPI api;
	private String payInfo;
	/**
	 * Message what value marking a message that carries the Alipay result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_appstart_z;
	}

	@Override
	protected void setupViews() {
		nameEdit = (EditText) findViewById(R.id.start_edit_name);
		phoneEdit = (EditText) findViewById(R.id.start_edit_phone);
		noteEdit = (EditText) findViewById(R.id.start_edit_note);
		imageEdidt = (EditText) findViewById(R.id.start_edit_image);
		imageView = (ImageView) findViewById(R.id.start_view_image);
		clearOn = (ImageView) findViewById(R.id.start_image_clear);
		clearTw = (ImageView) findViewById(R.id.start_image_clear_tw);

		noteView = (TextView) findViewById(R.id.start_view_num);
		stateText = (TextView) findViewById(R.id.app_start_state);
		payView = (TextView) findViewById(R.id.start_view_pay);
		loginView = (TextView) findViewById(R.id.start_view_login);
		priceText = (TextView) findViewById(R.id.app_start_price);
		againText = (TextView) findViewById(R.id.app_start_again);
		noteView.setEnabled(true);

		nameEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
		noteEdit.addTextChangedListener(textWatcher);
		imageEdidt.addTextChangedListener(textWatcher);

		myApp = (MyApp) getApplicationContext();
		editor = myApp.sharedPreferences.edit();

		// A code is generated before the first captcha request so that codeStr is set by the time
		// getImage builds its URL.
		Code.getInstance().createBitmap();
		codeStr = Code.getInstance().getCode();

		inflater = LayoutInflater.from(this);
		if (popWin == null) {
			popView = inflater.inflate(R.layout.pop_start_pay, null);
			popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		}
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popWin.setBackgroundDrawable(new BitmapDrawable());
		popWin.setOutsideTouchable(true);
		popWin.setFocusable(true);

		// The price label and both payment buttons belong to the popup layout, not the activity
		// layout, so they are looked up on popView.
		priceView = (TextView) popView.findViewById(R.id.pop_start_price);
		alipayView = (TextView) popView.findViewById(R.id.pop_start_alipay);
		weixinView = (TextView) popView.findViewById(R.id.pop_start_weixin);
		imageOptions = new ImageOptions.Builder().build();
		// Listeners are attached last, after every view they touch has been found.
		setListeners();
	}

	@Override
	protected void initialized() {
		// Null if no id has been saved yet.
		sidS = myApp.sharedPreferences.getString("sid", null);

		mStr = getIntent().getStringExtra("mStr");
		price = getIntent().getStringExtra("price");
		name = getIntent().getStringExtra("name");
		String priceStr = "优惠价：" + price + "元";
		priceText.setText(priceStr);
		priceView.setText(priceStr);
		// On first entry sid has not been set yet, so the first captcha load goes through getSid,
		// which calls getImage once the id arrives.
		if (sid != null) {
			getImage();
		} else {
			getSid();
		}
	}

	/**
	 * Loads the captcha image for the current sid and codeStr through the xUtils image loader. The
	 * bind call returns before the download finishes, so the progress dialog closes at once rather
	 * than when the image arrives.
	 */
	private void getImage() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/verify/img?sid=" + sid + "&code=" + codeStr;
		Log.e("info", "-------url--------" + url);
		x.image().bind(imageView, url, imageOptions);
		dialog.dismiss();
	}

	/**
	 * Asks the server for a new session id. On code "1" while isClick is true, the id goes to sid
	 * and the captcha reloads. After the pay button has cleared isClick, the id goes to sidS, is
	 * committed to preferences, and the SMS code check starts. Any other code shows the server's
	 * message.
	 */
	private void getSid() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/verify/sid";
		Log.e("info", "-------url--------" + url);
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "----getSid---result--------" + result);
				JSONObject jo;
				try {
					if (result.getString("code").equals("1")) {
						jo = result.getJSONObject("data");
						if (isClick) {
							sid = jo.getString("sid");
							getImage();
						} else {
							sidS = jo.getString("sid");
							editor.putString("sid", sidS);
							editor.commit();
							getVerifyNote();
						}
					} else {
						ContentUtil.makeToast(AppStartActivity.this, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getSid---onError--------");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "-------onCancelled--------");
			}

			@Override
			public void onFinished() {
				// Closes the dialog once the request has ended, whether it succeeded, failed or
				// was cancelled.
				dialog.dismiss();
				Log.e("info", "-------onFinished--------");
			}
		});
		// Runs as soon as the request is queued, before any reply arrives; onFinished dismisses
		// the dialog again afterwards.
		dialog.dismiss();
	}

	/**
	 * Sends the SMS code request with the typed captcha, phone and sid as query parameters. On
	 * success it disables the resend view and starts a background countdown; handler applies each
	 * tick on the main thread.
	 */
	private void getNote() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/verify/sms" + "?code=" + numStr + "&phone=" + phoneStr + "&smsType=1" + "&sid=" + sid;
		Log.e("info", "---getNote----url--------" + url);

		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "----getNote---result--------" + result);
				try {
					if (result.getString("code").equals("1")) {
						ContentUtil.makeToast(AppStartActivity.this, "验证码发送成功，请注意查收！");
						noteView.setEnabled(false);
						noteView.setBackgroundResource(R.drawable.bg_appstart_rignt_tw);
						// Counts down from 60 seconds, one message per second
						thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The thread sleeps before each send, so the first tick shows 60
								// after one second. The 0 tick, which re-enables the view, arrives
								// after about 61 seconds.
								for (int i = 60; i >= 0; i--) {
									try {
										Thread.sleep(1000);
										Message msg = handler.obtainMessage();
										msg.arg1 = i;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
										// An interrupt, such as the one sent by onDestroy, ends
										// the countdown without the final 0 tick.
										return;
									}
								}
							}
						});
						thread.start();
					} else {
						ContentUtil.makeToast(AppStartActivity.this, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getNote---onError--------");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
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

	/**
	 * Shared by all four inputs. Every change in any field rereads all four, so the String fields
	 * match the screen after the first edit and are null before it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			numStr = imageEdidt.getText().toString();
			nameStr = nameEdit.getText().toString();
			phoneStr = phoneEdit.getText().toString();
			noteStr = noteEdit.getText().toString();

			if (nameStr.length() > 0) {
				clearOn.setVisibility(View.VISIBLE);
			} else {
				clearOn.setVisibility(View.GONE);
			}
			if (phoneStr.length() > 0) {
				clearTw.setVisibility(View.VISIBLE);
			} else {
				clearTw.setVisibility(View.GONE);
			}
			// Only the button's look changes here; the pay click repeats the emptiness check
			// itself.
			if (noteStr.length() > 0 && nameStr.length() > 0 && phoneStr.length() > 0 && numStr.length() > 0) {
				payView.setBackgroundResource(R.drawable.bg_appstart_button);
			} else {
				payView.setBackgroundResource(R.drawable.bg_appstart_gou);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Checks the typed SMS code against the phone and the captcha sid; code "1" moves on to order
	 * creation. This step shows no progress dialog.
	 */
	private void getVerifyNote() {
		String url = "http://api.coupon.example/verify/checksmscode?" + "code=" + noteStr + "&phone=" + phoneStr + "&sid=" + sid;
		Log.e("info", "---getVerifyNote----url--------" + url);
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "--getVerifyNote-----result--------" + result);
				try {
					if (result.getString("code").equals("1")) {
						getRegister();
					} else {
						ContentUtil.makeToast(AppStartActivity.this, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "----getVerifyNote---onError--------");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "-------onCancelled--------");
			}

			@Override
			public void onFinished() {
				Log.e("info", "-------onFinished--------");
			}
		});
	}

	/**
	 * Creates the order from the coupon, name, phone, price, SMS code and company name. The
	 * coupon, name and company name go through Uri.encode, while phone, price and code are
	 * appended as typed. Both ids are sent: sidS as sid and the captcha id as verifySid.
	 */
	private void getRegister() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/v1/orders/create?" + "couponCode=" + Uri.encode(mStr) + "&name=" + Uri.encode(nameStr) + "&mobilephone=" + phoneStr + "&premium="
				+ price + "&verifyCode=" + noteStr + "&companyName=" + Uri.encode(name) + "&sid=" + sidS + "&verifySid=" + sid;
		Log.e("info", "------getRegister----url---" + url);
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "------getRegister----result---" + result);
				JSONObject jo;
				try {
					String code = result.getString("code");
					Log.e("info", "------getRegister----code---" + code);
					// On "1", the returned phone and a new sid are committed before the payment
					// popup opens, because both prepay requests read sidS. On "0", the typed phone
					// is still stored as number before the message is shown.
					if (code.equals("1")) {
						jo = result.getJSONObject("data");
						String phone = jo.getString("mobilephone");
						sidS = jo.getString("sid");
						editor.putString("number", phone);
						editor.putString("sid", sidS);
						editor.commit();
						if (popWin != null) {
							// 显示窗口
							popWin.showAtLocation(payView, Gravity.BOTTOM, 0, 0);
						}
					} else if (code.equals("0")) {
						editor.putString("number", phoneStr);
						editor.commit();
						ContentUtil.makeToast(AppStartActivity.this, result.getString("message"));
					} else {
						ContentUtil.makeToast(AppStartActivity.this, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "------getRegister----onError---");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "------getLogin----onCancelled---");
			}

			@Override
			public void onFinished() {
				Log.e("info", "------getRegister----onFinished---");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requests a WeChat Pay prepay with payPlatform 7 and sidS, then copies the returned fields
	 * into a PayReq. The SDK object is created without an app id and registered with the one from
	 * the reply. The request is sent only when WeChat is installed and supports the pay API;
	 * otherwise a toast explains why.
	 */
	private void getWeixin() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/pay/prepay?payPlatform=7&sid=" + sidS;
		Log.e("info", "-------url--------" + url);
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "-------result--------" + result);
				PayReq req = new PayReq();
				JSONObject jo;
				try {
					if (result.getString("code").equals("1")) {
						jo = result.getJSONObject("data");
						String appid = jo.getString("appid");
						req.timeStamp = jo.getString("timestamp");
						req.sign = jo.getString("sign");
						req.nonceStr = jo.getString("noncestr");
						req.partnerId = jo.getString("partnerid");
						req.prepayId = jo.getString("prepayid");
						req.packageValue = jo.getString("package");
						req.appId = appid;

						api = WXAPIFactory.createWXAPI(AppStartActivity.this, null);
						api.registerApp(appid);
						if (!api.isWXAppInstalled()) {
							ContentUtil.makeToast(AppStartActivity.this, "没有安装微信");
						} else if (!api.isWXAppSupportAPI()) {
							ContentUtil.makeToast(AppStartActivity.this, "当前版本不支持支付功能");
						} else {
							api.sendReq(req);
							Log.e("info", "=-----api---appid--" + appid);
						}
					} else {
						ContentUtil.makeToast(AppStartActivity.this, "支付失败！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "-------onError--------");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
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

	/**
	 * Requests an Alipay order string with payPlatform 1 and sidS. PayTask.pay blocks while Alipay
	 * runs, so it is called on a new thread, and its result string reaches the main thread through
	 * mHandler under SDK_PAY_FLAG.
	 */
	private void getPay() {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://api.coupon.example/pay/prepay?payPlatform=1&sid=" + sidS;
		Log.e("info", "-------url--------" + url);
		RequestParams params = new RequestParams(url);
		x.http().post(params, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "-------result--------" + result);
				try {
					if (result.getString("code").equals("1")) {
						payInfo = result.getString("data");
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(AppStartActivity.this);
								String result = alipay.pay(payInfo, true);

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						ContentUtil.makeToast(AppStartActivity.this, "支付失败！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "-------onError--------");
				ContentUtil.makeToast(AppStartActivity.this, "系统繁忙");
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

	/**
	 * Parses the Alipay result string. Only status 9000 opens PaySuccessActivity and closes this
	 * screen; 8000 and every other status show a toast and leave the form open.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ContentUtil.makeToast(AppStartActivity.this, "支付成功");
					startActivity(new Intent(AppStartActivity.this, PaySuccessActivity.class));
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ContentUtil.makeToast(AppStartActivity.this, "支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ContentUtil.makeToast(AppStartActivity.this, "支付失败");
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Applies countdown ticks from the thread started in getNote. A nonzero arg1 keeps the resend
	 * view disabled and shows the seconds left, so arg1 45 shows 45秒. A value of 0 re-enables the
	 * view with its default background and resend label.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				String time = msg.arg1 + "秒";
				noteView.setEnabled(false);
				noteView.setText(time);
			} else {
				noteView.setEnabled(true);
				noteView.setBackgroundResource(R.drawable.bg_appstart_right);
				noteView.setText("重新获取");
			}
		}
	};

	/**
	 * Wires the clear icons, focus highlights, captcha refresh, SMS send, pay, navigation and
	 * popup payment buttons; it runs once from setupViews.
	 */
	private void setListeners() {
		clearOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});

		clearTw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
			}
		});

		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameEdit.setBackgroundResource(R.drawable.bg_appstart_edit_tw);
				} else {
					nameEdit.setBackgroundResource(R.drawable.bg_appstart_edit);
				}
			}
		});
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneEdit.setBackgroundResource(R.drawable.bg_appstart_edit_tw);
				} else {
					phoneEdit.setBackgroundResource(R.drawable.bg_appstart_edit);
				}
			}
		});
		imageEdidt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageEdidt.setBackgroundResource(R.drawable.bg_appstart_left_tw);
				} else {
					imageEdidt.setBackgroundResource(R.drawable.bg_appstart_left);
				}
			}
		});
		noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					noteEdit.setBackgroundResource(R.drawable.bg_appstart_left_tw);
				} else {
					noteEdit.setBackgroundResource(R.drawable.bg_appstart_left);
				}
			}
		});

		// Rereads the phone field so the check uses the current text. getNote runs only when the
		// phone is exactly 11 characters and a captcha has been typed.
		noteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneStr = phoneEdit.getText().toString();
				if (phoneStr != null && phoneStr.length() == 11) {
					if (numStr.length() == 0) {
						ContentUtil.makeToast(AppStartActivity.this, "图片验证码无效!");
					} else {
						getNote();
					}
				} else {
					ContentUtil.makeToast(AppStartActivity.this, "手机号无效!");
				}
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("info", "=-----imageView---图片验证码--");
				MobclickAgent.onEvent(AppStartActivity.this, "update_picturecode");
				// A tap makes a new code and reloads the image. If no sid exists yet, getSid
				// fetches one first, and it reaches the image only while isClick is true.
				Code.getInstance().createBitmap();
				codeStr = Code.getInstance().getCode();
				if (sid != null) {
					getImage();
				} else {
					getSid();
				}
			}
		});

		payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty also covers null, which these fields hold until the first
				// edit.
				if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(numStr) || TextUtils.isEmpty(noteStr)) {
					ContentUtil.makeToast(AppStartActivity.this, "请完整填写信息!");
					return;
				}
				// Clearing isClick routes the next session id to the SMS check and order creation
				// instead of the captcha.
				isClick = false;
				getSid();
			}
		});

		againText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AppStartActivity.this, "rewrite");
				// Both links open another screen and finish this one, so back does not return to
				// the form.
				startActivity(new Intent(AppStartActivity.this, ObtainNumActivity.class));
				finish();
			}
		});
		
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
				finish();
			}
		});

		// These buttons sit in the popup, which is shown only after an order is created, so sidS
		// then holds the order's sid.
		alipayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPay();
			}
		});

		weixinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWeixin();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup is dismissed so it does not outlive the activity window, and the countdown
		// thread is interrupted so it stops posting ticks.
		popWin.dismiss();
		if (thread != null) {
			thread.interrupt();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics can pair the
		// two calls.
		MobclickAgent.onPageStart("优惠购买");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("优惠购买");
	}
}
