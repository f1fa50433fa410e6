/*
 * Collects feedback text and posts it to the feedback endpoint along with the stored session id.
 * The text watcher keeps ideaStr in step with the edit box, and the send button checks that it is
 * non-empty before calling sendIdea. When the server answers with code "250", getLogin logs in
 * again with the saved phone number and MD5-hashed password and, on success, calls sendIdea again.
 * numLogin caps how often that loop can run. The saved number, password and sid come from the
 * application's shared preferences.
 */
package com.evnobex.Activity.MySet;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * File: com.evnobex.Activity.MySet IdeaActivity
 * 
 * @Description :意见反馈
 */
public class IdeaActivity extends BaseActivity {

	private MyApp myApp;
	private String sid;//口令
	private SharedPreferences.Editor editor;
	private RelativeLayout backLayout;//返回
	private EditText editText;//编辑框
	private TextView sendText;//发送按钮
	private String ideaStr;//意见框的值
	private String phoneStr;//保存的手机号
	private String passwordStr;//保存的密码
	private Dialog dialog;
	private String phone;//手机号
	private String password;//口令
	
	/**
	 * Counts login tries for this activity instance. It starts at 1 and rises in getLogin, so code
	 * "250" can trigger at most three re-logins (1→2→3→4); the fourth "250" then sends the user to
	 * LoginActivity.
	 */
	private int numLogin = 1;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_idea_z;
	}

	@Override
	protected void setupViews() {
		myApp = (MyApp) getApplicationContext();
		editor = myApp.sharedPreferences.edit();
		backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
		editText = (EditText) findViewById(R.id.idea_edit_text);
		sendText = (TextView) findViewById(R.id.idea_text_send);
		
		editText.addTextChangedListener(textWatcher);
		
		setListeners();
	}

	@Override
	protected void initialized() {
		// Reads preferences through myApp, so setupViews must have assigned it first. A missing
		// number or password stays null, which turns off automatic re-login.
		phoneStr = myApp.sharedPreferences.getString("number", null);
		passwordStr = myApp.sharedPreferences.getString("password", null);
		sid = myApp.sharedPreferences.getString("sid", sid);
	}
	
	/**
	 *  提交意见
	 */
	private void sendIdea() {
		// A new progress dialog is built on each call, including the repeat after a re-login, and
		// onFinished dismisses it.
		dialog = CustomProgressDialog.createDialog(IdeaActivity.this);
		dialog.show();
		String url = "http://api.carservice.example/v1/feedback/save?sid="+sid;
		// Only the part before '?' is logged, so the sid stays out of the log.
		Log.e("info", "-------url--------"+url.split("\\?")[0]);
		RequestParams requestParams = new RequestParams(url);
		requestParams.addQueryStringParameter("content", ideaStr);
		x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "-------result--------"+result);
				try {
					String code = result.getString("code");
					// Code "1" means the feedback was saved and closes the screen. "250" leads to
					// a re-login or the login screen, and any other code shows the server's
					// message.
					if(code.equals("1")){
						ContentUtil.makeToast(IdeaActivity.this, "您的意见已经提交！");
						finish();
					}else if (code.equals("250")) {
						// Re-login needs both a non-empty saved phone and a non-empty saved
						// password; otherwise the user must log in by hand.
						if(phoneStr!=null && phoneStr.length()>0 && passwordStr!=null && passwordStr.length()>0){
							if(numLogin<4){
								getLogin();
							}else{
								startActivity(new Intent(IdeaActivity.this, LoginActivity.class));
								ContentUtil.makeToast(IdeaActivity.this, "回话过期，请重新登录！");
							}
						}else{
							startActivity(new Intent(IdeaActivity.this, LoginActivity.class));
							ContentUtil.makeToast(IdeaActivity.this, "回话过期，请重新登录！");
						}
					}else{
						ContentUtil.makeToast(IdeaActivity.this, result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "-------onError--------");
				ContentUtil.makeToast(IdeaActivity.this, "系统繁忙");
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
	 * 重新登录，重新获取口令
	 */
	private void getLogin() {
		// The counter goes up before the request is sent, so an errored or refused login still
		// uses up one of the tries.
		numLogin++;
		String url = "http://api.carservice.example/v1/member/login?mobilephone="+phoneStr+"&sid="+sid;
		RequestParams requestParams = new RequestParams(url);
		requestParams.addQueryStringParameter("password", MD5.md5(passwordStr));
		x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "------onSuccess----"+result);
				try {
					String code = result.getString("code");
					if(code.equals("1")){//登陆成功
						// Resubmits with the same ideaStr and sid fields. The first submit's
						// dialog was already dismissed in its own onFinished.
						sendIdea();
					}else{
						startActivity(new Intent(IdeaActivity.this, LoginActivity.class));
						ContentUtil.makeToast(IdeaActivity.this, "回话过期，请重新登录！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "-----onError-----");
				ContentUtil.makeToast(IdeaActivity.this, "系统繁忙");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "----onCancelled------");
			}

			@Override
			public void onFinished() {
				Log.e("info", "----onFinished-------");
			}
		});
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Copies the whole box text on every change, so ideaStr becomes "" once the box is
			// cleared and is null only before any typing.
			ideaStr = editText.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	private void setListeners() {
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks sending when nothing was typed or everything was deleted. Text made only
				// of spaces still passes.
				if(ideaStr!=null && ideaStr.length()>0){
					sendIdea();
				}else{
					ContentUtil.makeToast(IdeaActivity.this, "意见不能为空！");
				}
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
	}
}
