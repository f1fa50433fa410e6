/*
 * Signs a user in with a phone number and password, then picks the next screen from the state of
 * their GPS service. A click on the login text checks the input. It then either reuses the session
 * id already stored in shared preferences or fetches one first. getSid, getLogin and getGps run as
 * a chain, each started from the success callback of the one before. The login and GPS steps write
 * their results through the one shared preferences editor, and the code returned by the GPS step
 * decides which activity opens. Page analytics start and end with the resume and pause of the
 * activity.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnobex.Activity.MySet.SetPasswordActivity;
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
 * 登录
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneEdit, passEdit;
    private TextView loginText, forgetText;
    private MyApp myApp;
    /**
     * Taken once in setupViews from the application's preferences; every write below is followed
     * by commit, so it is saved before the next screen starts.
     */
    private SharedPreferences.Editor editor;
    private Dialog dialog;
    /**
     * phoneStr and passStr are captured at click time and read later by the network callbacks; sid
     * is loaded from preferences in initialized and set by getSid when none was stored.
     */
    private String phoneStr, passStr, sid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_z;
    }

    @Override
    protected void setupViews() {
        // initialized reads preferences through myApp, so myApp must be set before it runs.
        myApp = (MyApp) getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        phoneEdit = (EditText) findViewById(R.id.login_edit_phone);
        passEdit = (EditText) findViewById(R.id.login_edit_password);
        loginText = (TextView) findViewById(R.id.login_view_login);
        forgetText = (TextView) findViewById(R.id.login_view_forget);
        setListeners();
    }

    @Override
    protected void initialized() {
        // Prefills the phone field with the number saved by the last successful login; a null or
        // empty value leaves the field as it is.
        String phone = myApp.sharedPreferences.getString("number", null);
        sid = myApp.sharedPreferences.getString("sid", null);
        if (phone != null && phone.length() > 0) {
            phoneEdit.setText(phone);
        }
    }

    private void setListeners() {
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneStr = phoneEdit.getText().toString();
                passStr = passEdit.getText().toString();
                // A valid number needs exactly 11 characters and must pass ContentUtil.isMobileNo;
                // only then is the password checked, and only for being non-empty.
                if (phoneStr.length() != 11 || !ContentUtil.isMobileNo(phoneStr)) {
                    ContentUtil.makeToast(LoginActivity.this, "手机号无效!");
                } else if (passStr.length() == 0) {
                    ContentUtil.makeToast(LoginActivity.this, "密码不能为空！");
                } else if (sid != null) {
                    getLogin();
                } else {
                    getSid();
                }
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "1" under "login" and commits it before the password screen opens.
                editor.putString("login", "1");
                editor.commit();
                startActivity(new Intent(LoginActivity.this, SetPasswordActivity.class));
            }
        });
    }

    private void getSid() {
        // The progress dialog covers only the sid request; onFinished dismisses it when the
        // request ends, whatever the outcome.
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        RequestParams params = new RequestParams("http://api.carservice.example/verify/sid");
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "----getSid---result--------" + result);
                try {
                    // Only code "1" counts as success: the sid is read from data.sid and login
                    // follows at once. Any other code shows the server's message. A missing field
                    // throws JSONException, which is only printed, so no toast appears.
                    if (result.getString("code").equals("1")) {
                        sid = result.getJSONObject("data").getString("sid");
                        getLogin();
                    } else {
                        ContentUtil.makeToast(LoginActivity.this, result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContentUtil.makeToast(LoginActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    private void getLogin() {
        // The phone number and sid go straight into the query string. The password is added as a
        // separate query parameter holding the MD5 hash of the typed text.
        String url = "http://api.carservice.example/v1/member/login?mobilephone=" + phoneStr + "&sid=" + sid;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("password", MD5.md5(passStr));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------getLogin----" + result);
                try {
                    if (result.getString("code").equals("1")) {
                        // Number, password and sid are saved only after a successful login. This
                        // lets initialized prefill the phone next time and lets StartActivity skip
                        // the login screen. The GPS check then chooses where to go.
                        editor.putString("number", phoneStr);
                        editor.putString("password", passStr);
                        editor.putString("sid", sid);
                        editor.commit();
                        getGps();
                    } else {
                        ContentUtil.makeToast(LoginActivity.this, result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContentUtil.makeToast(LoginActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 与SetVerifyActivity相同：按GPS状态进入
    private void getGps() {
        RequestParams params = new RequestParams("http://api.carservice.example/v1/tianyi/gpsinfo?sid=" + sid);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "-------getGps--------" + result);
                try {
                    String code = result.getString("code");
                    // isGps is true only for code "1"; StartActivity reads it to choose between
                    // the home screen and the GPS state screen.
                    editor.putBoolean("isGps", code.equals("1"));
                    editor.commit();
                    // Code "1" opens home, "2" the GPS state screen, and "8" shows a toast and
                    // opens ObtainNumActivity. Each of these finishes this activity so Back does
                    // not return to login. Any other code stays here and shows the server message.
                    if (code.equals("1")) {
                        startActivity(new Intent(LoginActivity.this, MyHomeActivity.class));
                        finish();
                    } else if (code.equals("2")) {
                        startActivity(new Intent(LoginActivity.this, GpsStateActivity.class));
                        finish();
                    } else if (code.equals("8")) {
                        ContentUtil.makeToast(LoginActivity.this, "您订单未购买成功！");
                        startActivity(new Intent(LoginActivity.this, ObtainNumActivity.class));
                        finish();
                    } else {
                        ContentUtil.makeToast(LoginActivity.this, result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ContentUtil.makeToast(LoginActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name, so the time spent on this
        // screen is recorded between them.
        MobclickAgent.onPageStart("登录");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
    }
}
