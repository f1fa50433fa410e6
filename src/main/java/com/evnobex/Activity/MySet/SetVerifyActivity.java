/*
 * Lets the user enter a new password twice and submits it to the server with the SMS verification
 * code, phone number and verify sid passed in the launching Intent, plus a session sid. The
 * session sid comes from shared preferences or, if absent there, from getSid. A successful submit
 * saves the phone, password and returned sid, then the stored "login" flag decides the next step.
 * Flag "1" runs getGps to check the vehicle-control status and route to a screen. Flag "2" returns
 * to MySetActivity. A code 250 reply triggers getLogin with the new password, capped by numLogin,
 * which then runs getGps. The text watcher keeps editStr and newStr current, and all requests
 * share the dialog field and the preferences editor.
 */
package com.evnobex.Activity.MySet;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.Activity.GpsStateActivity;
import com.evnobex.Activity.LoginActivity;
import com.evnobex.Activity.MyHomeActivity;
import com.evnobex.Activity.ObtainNumActivity;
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
 * 修改密码
 */
public class SetVerifyActivity extends BaseActivity {

    private MyApp myApp;
    // xml文件
    private SharedPreferences.Editor editor;
    //布局
    private RelativeLayout layout;
    //布局内容
    private EditText editText,nextText;
    private TextView textView;
    //预定义
    private String  verify,phoneStr,editStr,newStr,sidS,login,sid;
    /**
     * Reassigned by getSid, getVerify and getGps, so it always holds the most recently created
     * progress dialog.
     */
    private Dialog dialog ;
    /**
     * Counts login attempts: starting at 1, the numLogin < 4 checks allow getLogin for values 1, 2
     * and 3, so at most three automatic logins before the user is sent to LoginActivity.
     */
    private int numLogin = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setverify_z;
    }

    @Override
    protected void setupViews() {
        myApp = (MyApp) getApplicationContext();
        // 赋值myApp中可以再次获取的sharedPerferences（xml）文件
        editor = myApp.sharedPreferences.edit();
        layout = (RelativeLayout) findViewById(R.id.set_layout_on);
        editText = (EditText) findViewById(R.id.setverify_edit_note);
        nextText = (EditText) findViewById(R.id.setverify_edit_note_tw);
        textView = (TextView) findViewById(R.id.setverify_view_login);
        editText.addTextChangedListener(textWatcher);
        nextText.addTextChangedListener(textWatcher);
        setListeners();
    }

    @Override
    protected void initialized() {
        // myApp is only assigned in setupViews, so this method relies on setupViews having run
        // first.
        verify = getIntent().getStringExtra("noteStr");
        phoneStr = getIntent().getStringExtra("phoneStr");
        sid = getIntent().getStringExtra("sid");
        sidS = myApp.sharedPreferences.getString("sid",null);
        login = myApp.sharedPreferences.getString("login",null);
        // With no stored session sid, a fresh one is fetched; getVerify later sends sidS as the
        // sid parameter.
        if(sidS == null){
            getSid();
        }
    }

    /**
     * 获取会话sid并保存
     */
    private void getSid() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.service.example/verify/sid";
        Log.e("info","-------url--------"+url);
        RequestParams params = new RequestParams(url);
        // On code "1" the sid under data is kept in sidS and persisted under "sid"; any other code
        // only shows the server message.
        x.http().get(params, new Callback. CommonCallback<JSONObject>() {

            public void onSuccess(JSONObject result) {
                Log.e("info", "----getSid---result--------" + result);
                try {
                    String code = result.getString("code");

                    if(code.equals("1")){
                        JSONObject jo = result.getJSONObject("data");
                        sidS = jo.getString("sid");
                        editor.putString("sid",sidS);
                        editor.commit();
                    }else{
                        ContentUtil.makeToast(SetVerifyActivity.this,result.getString("message"));

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            //错误
            public void onError(Throwable ex , boolean isOnCallback) {
                Log.e("info", "----getSid---onError--------" );
                ContentUtil.makeToast(SetVerifyActivity.this,"系统繁忙");
            }
            //取消
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info","-------onCancelled--------");
            }
            //完成
            public void onFinished() {
                dialog.dismiss();
                Log.e("info","-------onFinished--------");
            }
        });
        dialog.dismiss();
    }



    /*
     * 验证
     */
    private void getVerify() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        // Captured locally so onFinished dismisses this request's dialog even if getGps has since
        // replaced the dialog field.
        final Dialog verifyDialog = dialog;
        String url = "http://api.service.example/v1/member/updatepwd?verifyCode=" + verify + "&phone=" + phoneStr+"&sid="+sidS+"&verifySid="+sid;
        Log.e("info", "------phoneStr----" + phoneStr);
        // Logs only the part before '?', keeping the phone number and sids out of the log.
        Log.e("info","------url----"+url.substring(0, url.indexOf('?')));
        RequestParams params = new RequestParams(url);
        // The server receives the MD5 hex digest of the new password as newPwd, while the plain
        // value is what gets saved locally on success.
        params.addQueryStringParameter("newPwd", MD5.md5(newStr));
        x.http().post(params, new Callback. CommonCallback<JSONObject>() {

            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);

                try {
                    String code = result.getString("code");
                    // Code "1" means the password was changed; the reply carries a new session sid
                    // that replaces sidS and the stored "sid".
                    if (code.equals("1")) {
                        JSONObject jo = result.getJSONObject("data");
                        sidS = jo.getString("sid");
                        editor.putString("number", phoneStr);
                        editor.putString("password", newStr);
                        editor.putString("sid",sidS);
                        editor.commit();
                        // Flag "1" continues to the vehicle-control check, while "2" shows a
                        // success toast and returns to MySetActivity. Any other value does nothing
                        // further, and a null flag would throw here.
                        if(login.equals("1")){
                            getGps();
                        }else
                        if(login.equals("2")){
                            ContentUtil.makeToast(SetVerifyActivity.this,"密码设置成功！！");
                            startActivity(new Intent(SetVerifyActivity.this, MySetActivity.class));
                            finish();
                        }
                    }else if(code.equals("250")){
                        if(phoneStr!=null&&newStr !=null){
                            // Example: the first 250 sees numLogin 1, so getLogin runs and raises
                            // it to 2; a later 250 at numLogin 4 skips straight to LoginActivity.
                            if(numLogin<4){
                                getLogin();
                            }else{
                                ContentUtil.makeToast(SetVerifyActivity.this, "回话过期，请重新登录！");
                                startActivity(new Intent(SetVerifyActivity.this, LoginActivity.class));
                             }
                        }else{
                            ContentUtil.makeToast(SetVerifyActivity.this, "回话过期，请重新登录！");
                            startActivity(new Intent(SetVerifyActivity.this, LoginActivity.class));
                        }
                    }else{
                        ContentUtil.makeToast(SetVerifyActivity.this,result.getString("message"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            //错误
            public void onError(Throwable ex , boolean isOnCallback) {
                Log.e("info","-----onError-----");
                if(dialog!=null){
                    dialog.dismiss();
                }
                ContentUtil.makeToast(SetVerifyActivity.this, "系统繁忙");
            }
            //取消
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "----onCancelled------");
            }
            //完成
            public void onFinished() {
                Log.e("info", "----onFinished-------");
                verifyDialog.dismiss();
            }
        });
    }

    //检测设备是已经开通车控
    private void getGps(){
        // Queries the vehicle-control status for the current session sid and routes to the
        // matching screen, storing "isCheck" for the home and GPS-state cases.
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.service.example/v1/tianyi/gpsinfo?sid="+sidS;
        Log.e("info","-------url--------"+url.substring(0, url.indexOf('?')));
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback. CommonCallback<JSONObject>() {

            public void onSuccess(JSONObject result) {
                Log.e("info", "-------result--------" + result);
                try {
                    String code = result.getString("code");

                    // Code "1" opens MyHomeActivity with isCheck true, and "2" opens
                    // GpsStateActivity with isCheck false. Code "0" only shows the message, "8"
                    // opens ObtainNumActivity, and "250" retries login as in getVerify. Other
                    // codes leave the screen as it is.
                    if(code.equals("1")){
                        startActivity(new Intent(SetVerifyActivity.this, MyHomeActivity.class));
                        editor.putBoolean("isCheck", true);
                        editor.commit();
                        finish();
                    }else if(code.equals("2")){
                        startActivity(new Intent(SetVerifyActivity.this, GpsStateActivity.class));
                        editor.putBoolean("isCheck", false);
                        editor.commit();
                        finish();
                    }else if(code.equals("0")){
                        ContentUtil.makeToast(SetVerifyActivity.this,result.getString("message"));
                    }else if(code.equals("8")){
                        ContentUtil.makeToast(SetVerifyActivity.this, "您订单未购买成功！");
                        startActivity(new Intent(SetVerifyActivity.this, ObtainNumActivity.class));
                        finish();
                    }else if(code.equals("250")){
                        if(phoneStr!=null&&newStr !=null){
                            if(numLogin<4){
                                getLogin();
                            }else{
                                ContentUtil.makeToast(SetVerifyActivity.this, "回话过期，请重新登录！");
                                startActivity(new Intent(SetVerifyActivity.this, LoginActivity.class));
                            }
                        }else{
                            ContentUtil.makeToast(SetVerifyActivity.this, "回话过期，请重新登录！");
                            startActivity(new Intent(SetVerifyActivity.this, LoginActivity.class));
                        }
                    }
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            //错误
            public void onError(Throwable ex , boolean isOnCallback) {
                Log.e("info","-------onError--------");
                if(dialog!=null){
                    dialog.dismiss();
                }
                ContentUtil.makeToast(SetVerifyActivity.this,"系统繁忙");
            }
            //取消
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info","-------onCancelled--------");
            }
            //完成
            public void onFinished() {
                dialog.dismiss();
                Log.e("info","-------onFinished--------");
            }
        });
    }

    /*
     * 登录
     */
    private void getLogin(){
        // Incremented before the request is sent, so the count includes attempts that fail or
        // error.
        numLogin++;
        String url = "http://api.service.example/v1/member/login?mobilephone=" +phoneStr +"&sid="+sidS;
        RequestParams params = new RequestParams(url);
        // Logs in with the MD5 digest of the new password, the same hash getVerify sent as newPwd.
        params.addQueryStringParameter("password", MD5.md5(newStr));
        x.http().post(params, new Callback. CommonCallback<JSONObject>() {

            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    // A successful login saves the credentials and goes straight to getGps instead
                    // of resubmitting the password change; the session sid is not updated from
                    // this reply.
                    if (code.equals("1")) {
                        editor.putString("number", phoneStr);
                        editor.putString("password", newStr);
                        editor.commit();
                        getGps();
                    }else{
                        ContentUtil.makeToast(SetVerifyActivity.this, "回话过期，请重新登录！");
                        startActivity(new Intent(SetVerifyActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            //错误
            public void onError(Throwable ex , boolean isOnCallback) {
                Log.e("info","-----onError-----");
                ContentUtil.makeToast(SetVerifyActivity.this, "系统繁忙");
            }
            //取消
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "----onCancelled------");
            }
            //完成
            public void onFinished() {
                Log.e("info", "----onFinished-------");
            }
        });
    }

    /**
     * 监听事件
     */
    private void setListeners() {

        // Tapping this layout closes the screen without submitting.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings stay null until the first keystroke in either field, so an
                // untouched form gets the "empty" toast. A form typed into and then cleared has
                // empty strings and gets the length toast instead.
                if(editStr!=null&&newStr!=null){
                    // Only lengths 6 to 16 pass: "abc12" (5) and a 17-character entry are rejected
                    // before the two entries are compared.
                    if((editStr.length()<=5)||editStr.length()>=17){
                        ContentUtil.makeToast(SetVerifyActivity.this,"新设密码不能小于6位或者超过16位！");
                    }else if(!editStr.equals(newStr)){
                        ContentUtil.makeToast(SetVerifyActivity.this, "前后密码必须相同！");
                    }else{
                        getVerify();
                    }
                }else{
                    ContentUtil.makeToast(SetVerifyActivity.this,"新设密码不能为空！");
                }
            }
        });
    }

    /**
     * 给输入的内容设置监听的
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields share this watcher, so each change re-reads both fields rather than only
            // the one being edited.
            editStr = editText.getText().toString();
            newStr = nextText.getText().toString();
            // The submit view only changes background here; the click handler still runs its own
            // checks when the fields are empty.
            if(editStr.length()>0&&newStr.length()>0){
                textView.setBackgroundResource(R.drawable.bg_appstart_button);
            }else{
                textView.setBackgroundResource(R.drawable.bg_appstart_gou);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /* 友盟 */
    @Override
    protected void onResume() {
        super.onResume();
        // Page name for analytics timing, paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("设置密码");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置密码");
    }
}
