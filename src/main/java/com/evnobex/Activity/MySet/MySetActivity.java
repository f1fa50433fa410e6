/*
 * Shows the settings screen with the saved phone number and whether a password is stored, and its
 * rows open the password, feedback and about screens. Logging out goes through a confirm dialog.
 * The confirm button clears session keys from shared preferences, then setQuit posts to the logout
 * endpoint. Whatever that request returns, its onFinished opens LoginActivity, finishes the
 * activity given by MyHomeActivity.getMyHome(), and closes this screen. The logout sid is cached
 * in a field during setup, so clearing the preference first does not change the request.
 */
package com.evnobex.Activity.MySet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.View.CustomDialog;
import com.evnobex.View.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * File: com.evnobex.Activity.MySet 
 * 
 * @Description :设置
 * 
 * 
 */
public class MySetActivity extends BaseActivity {

	private MyApp myApp;
	private String sid;//口令
	private SharedPreferences.Editor editor;
	private RelativeLayout backLayout;//返回按钮
	private RelativeLayout passwordLayout;//设置新密码
	private RelativeLayout ideaLayout ;//意见反馈
	private RelativeLayout meLayout;//关于我们
	private RelativeLayout quitLayout;//退出当前帐号
	private TextView phoneText;//手机
	private TextView passwordText;//密码是否为空
	private String phoneStr;//手机号
	private String passwordStr;//密码
	private Dialog dialog;
	private CustomDialog cDialog;
	
	private int numLogin = 1;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_myset_z;
	}

	@Override
	protected void setupViews() {
		myApp = (MyApp) getApplicationContext();
		editor = myApp.sharedPreferences.edit();
		// These values are read once during setup; only onResume re-reads number and password for
		// display. As a result, sid keeps its value after the preferences are cleared on logout.
		sid = myApp.sharedPreferences.getString("sid", null);
		phoneStr = myApp.sharedPreferences.getString("number", null);
		passwordStr = myApp.sharedPreferences.getString("password", null);
		
		backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
		passwordLayout = (RelativeLayout) findViewById(R.id.myset_relative_password);
		ideaLayout = (RelativeLayout) findViewById(R.id.myset_relative_idea);
		meLayout = (RelativeLayout) findViewById(R.id.myset_relative_me);
		quitLayout = (RelativeLayout) findViewById(R.id.myset_relative_quit);
		//电话号码
		phoneText = (TextView) findViewById(R.id.myset_view_phone);
		//密码是否已设置
		passwordText = (TextView) findViewById(R.id.myset_view_password);
		
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置");
		String phone = myApp.sharedPreferences.getString("number", null);
		String password = myApp.sharedPreferences.getString("password", null);
		// 设置手机号            key:number
		if (phone != null && phone.length()>0) {
			// When no number is saved, the text keeps whatever the layout or an earlier resume put
			// there.
			phoneText.setText(phone);
		} 
		// 设置密码             key:password
		if (password != null && password.length()>0) {
			// An empty label means a password is stored. The check runs again on each resume, so
			// returning from SetPasswordActivity updates it.
			passwordText.setText("");
		} else {
			passwordText.setText("未设置");
		}
	}

	@Override
	protected void initialized() {
		
	}
	/**
	 * 退出当前帐号
	 */
	private void setQuit() {
		dialog = CustomProgressDialog.createDialog(MySetActivity.this);
		if (MySetActivity.this != null && dialog!=null) {
			dialog.show();
		}
		String url = "http://api.carservice.example/v1/member/loginout?sid="+sid;
		Log.e("info", "---MySetActivity---url----"+url.split("\\?")[0]);
		RequestParams requestParams = new RequestParams(url);
		x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Log.e("info", "---MySetActivity---onSuccess----"+result);
				try {
					// Only reads the code field. Navigation happens in onFinished after success,
					// error and cancel alike.
					result.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("info", "---setQuit--onError-----");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.e("info", "----onCancelled------");
			}

			@Override
			public void onFinished() {
				Log.e("info", "--MySetActivity--onFinished-------");
				// onFinished runs whether the request succeeded, failed or was cancelled, so even
				// a failed logout leads to LoginActivity. The activity from
				// MyHomeActivity.getMyHome() and this screen are finished only after that start.
				startActivity(new Intent(MySetActivity.this, LoginActivity.class));
				if (MySetActivity.this != null && dialog!=null) {
					dialog.dismiss();
				}
				MyHomeActivity.getMyHome().finish();
				finish();
			}
		});
	}
	
	
	protected void showDialog() {
		// The confirm dialog goes into the same field as the progress dialog, and setQuit later
		// replaces it. Inside the button handlers, the name dialog means the DialogInterface
		// parameter, not the field.
		dialog = new CustomDialog.Builder(MySetActivity.this)
				.setBoolean(false)
				.setMessage("是否确定要退出？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Clears the password, sid, latitude, longitude, carNum, type,
								// numStr and login keys and sets isGps and isCheck to false.
								// "number" is kept, so the phone stays saved. commit writes all of
								// this before setQuit starts.
								editor.putString("password", null);
								editor.putString("sid",null);
								editor.putString("latitude", null);
								editor.putString("longitude", null);
								editor.putString("sid", null);
								editor.putString("carNum", null);
								editor.putBoolean("isGps", false);
								editor.putBoolean("isCheck", false);
								editor.putString("type", null);
								editor.putString("numStr", null);
								editor.putString("login", null);
								editor.commit();
								// setQuit sends the sid cached in the field, so the logout request
								// still carries the old session.
								setQuit();
									dialog.dismiss();
							}
						})
				.setNegativeButton("不用了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create(); // 创建对话框
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置密码，这边是修改密码或者忘记密码
		passwordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores "2" under "login" and commits it before starting SetPasswordActivity, so
				// the value is already saved when that screen opens. Logging out later resets it
				// to null.
				editor.putString("login", "2");
				editor.commit();
				Intent intent = new Intent(MySetActivity.this, SetPasswordActivity.class);
				startActivity(intent);
			}
		});
		//意见反馈
		ideaLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivity.this, IdeaActivity.class));
			}
		});
		//关于我们
		meLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivity.this, AboutWeActivity.class));
			}
		});
		//退出当前帐号
		quitLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the "exit" event on every tap, even when the user then picks 不用了 in the
				// dialog.
				MobclickAgent.onEvent(MySetActivity.this, "exit");
				showDialog();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
	}
}
