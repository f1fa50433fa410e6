/*
 * Shown after a payment succeeds: it fetches the current order and displays its number, and lets
 * the user set a new password or skip straight to the GPS state screen. setupViews binds the views
 * and one shared text watcher, then initialized reads the session id and calls getOrder. Typing in
 * either password field refreshes passStr and passSrtTw, which the confirm button validates before
 * getPassword posts the new password. Both requests show a progress dialog that is stored in the
 * shared dialog field and closed in onFinished, and a successful password setup leaves for
 * GpsStateActivity.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class PaySuccessActivity extends BaseActivity {

    private TextView skipText;
    private TextView sureText;
    private TextView orderNum;
    private Dialog dialog;
    private EditText passEdit;
    /**
     * Latest text of the first password field, refreshed by the text watcher; null until either
     * field has been edited.
     */
    private String passStr;
    private EditText passEditTw;
    /**
     * Latest text of the confirmation field, refreshed together with passStr on any edit to either
     * field.
     */
    private String passSrtTw;
    private MyApp myApp;
    private SharedPreferences.Editor editor;
    private String sid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paysuccess_z;
    }

    @Override
    protected void setupViews() {
        myApp = (MyApp) this.getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        // The first-run flag is cleared and committed as soon as this screen is built, before any
        // request is made.
        editor.putBoolean("isFirstRun", false);
        editor.commit();
        skipText = (TextView) findViewById(R.id.paysuccess_view_go);
        sureText = (TextView) findViewById(R.id.pay_view_success);
        orderNum = (TextView) findViewById(R.id.pay_text_order);
        passEdit = (EditText) findViewById(R.id.pay_edit_success);
        passEditTw = (EditText) findViewById(R.id.pay_edit_success_tw);

        passEdit.addTextChangedListener(textWatcher);
        passEditTw.addTextChangedListener(textWatcher);

        setListeners();

    }

    @Override
    protected void initialized() {
        // Uses myApp, which setupViews assigns, so this must run after setupViews.
        sid = myApp.sharedPreferences.getString("sid", null);

        getOrder();

    }
    /**
     * Posts the new password for the current session and, when the server accepts it, stores it
     * locally and moves on to GpsStateActivity.
     */
    private void getPassword() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.app-backend.example/v1/member/setuppwd?sid=" + sid;
        RequestParams params = new RequestParams(url);
        // The server receives the MD5 digest of the confirmation text. The click handler calls
        // this only after checking that both fields match, so either field would give the same
        // digest.
        params.addQueryStringParameter("newPwd", MD5.md5(passSrtTw));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        // The entered password is saved under "password", which RecordActivity
                        // reads to log in again when its session expires.
                        editor.putString("password", passSrtTw);
                        editor.commit();
                        startActivity(new Intent(PaySuccessActivity.this, GpsStateActivity.class));
                        finish();
                    } else {
                        // Any code other than "1" shows the server's own message and keeps the
                        // user on this screen.
                        ContentUtil.makeToast(PaySuccessActivity.this, result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-----onError-----");
                ContentUtil.makeToast(PaySuccessActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("info", "----onCancelled------");

            }

            @Override
            public void onFinished() {
                Log.e("info", "----onFinished-------");
                // onFinished follows success, error or cancellation alike, so the dialog is closed
                // on every path.
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the current order's details and shows its order number; failures leave the text
     * unchanged.
     */
    private void getOrder() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.app-backend.example/v1/orders/detail?sid=" + sid;
        // the session id stays out of the log
        Log.e("info", "------url----" + url.substring(0, url.indexOf('?')));
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    // Codes other than "1" are ignored silently: no toast, and the order number
                    // stays blank.
                    if (code.equals("1")) {
                        JSONObject jo = result.getJSONObject("data");
                        String order = jo.getString("orderNo");
                        orderNum.setText("订单号：" + order);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-----onError-----");
                ContentUtil.makeToast(PaySuccessActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("info", "----onCancelled------");

            }

            @Override
            public void onFinished() {
                Log.e("info", "----onFinished-------");
                dialog.dismiss();
            }
        });
    }
    /**
     * Shared by both password fields, so a change in either one refreshes both cached strings.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passStr = passEdit.getText().toString();
            passSrtTw = passEditTw.getText().toString();
            // s is only the field just edited. Typing one character into the first field turns the
            // button active even while the confirmation is empty, and clearing that field greys it
            // out again whatever the other holds.
            if (s.length() > 0) {
                sureText.setBackgroundResource(R.drawable.bg_appstart_button);
            } else {
                sureText.setBackgroundResource(R.drawable.bg_appstart_gou);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private void setListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping records an analytics event and leaves without setting any password.
                MobclickAgent.onEvent(PaySuccessActivity.this, "skip");
                startActivity(new Intent(PaySuccessActivity.this, GpsStateActivity.class));
                finish();
            }
        });

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strings are null only if neither field was ever edited. After typing and
                // deleting, they are empty strings, so the length message appears instead of the
                // empty message.
                if (passStr != null && passSrtTw != null) {
                    // Only the first field's length is checked, and it must be 6 to 16 characters
                    // inclusive: "abc12" (5) is rejected, "abc123" (6) passes. The confirmation
                    // then only has to equal it.
                    if (passStr.length() > 5 && passStr.length() < 17) {
                        if (!passStr.equals(passSrtTw)) {
                            ContentUtil.makeToast(PaySuccessActivity.this, "前后密码必须相同！");
                        } else {
                            getPassword();
                        }
                    } else {
                        ContentUtil.makeToast(PaySuccessActivity.this, "新设密码不能小于6位或者超过16位！");
                    }
                } else {
                    ContentUtil.makeToast(PaySuccessActivity.this, "新设密码不能为空！");
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page is tracked for analytics between onResume and onPause under one fixed name.
        MobclickAgent.onPageStart("支付成功");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付成功");
    }
}
