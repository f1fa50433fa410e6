/*
 * Shows the progress of the user's GPS order. initialized reads number, password and sid from
 * shared preferences and calls getGps, whose response code decides the stage texts, the progress
 * image, the saved isGps flag, and whether an elapsed-time ticker starts. The ticker runs as Timer
 * tasks that post messages to a main-thread handler, which adds one second to timeGetTime and
 * redraws it. When the server reports an expired session, getLogin logs in again with the stored
 * credentials and then calls getGps once more. The shared Timer is cancelled in onDestroy.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GpsStateActivity extends BaseActivity {
    private Dialog dialog;
    /**
     * One editor, taken from the app's preferences, is reused for every isGps and credential
     * write, and each write is followed by commit.
     */
    private SharedPreferences.Editor editor;
    private RelativeLayout layout;
    private ImageView loadImage;
    private RelativeLayout loading;
    private MyApp myApp;
    private String password;
    private String phone;
    private String sid;
    private ImageView stateImage;
    private TextView textOn;
    private TextView textTh;
    private TextView textTime;
    private TextView textTw;
    private Timer mTimer;
    String time;
    /**
     * Milliseconds since the order was created. It is set only in the code "2" branch before a
     * ticker starts, and each tick adds 1000.
     */
    Long timeGetTime;
    /**
     * Starts at 1 and getLogin increments it before each request, so the numLogin < 4 check allows
     * three re-logins: 1→2, 2→3, 3→4, and a fourth expiry goes to the login screen.
     */
    private int numLogin = 1;
    // Advances the elapsed time by one second per tick and refreshes the display
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    timeGetTime = timeGetTime + 1000L;
                    time = ContentUtil.formatLongToTimeStr(timeGetTime);
                    textTime.setText(time);
                    return;
                case 2:
                    timeGetTime = timeGetTime + 1000L;
                    time = ContentUtil.getFormatedDateTimeTw(timeGetTime);
                    textTime.setText(time);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gps_z;
    }

    @Override
    protected void setupViews() {
        // The application context is cast to MyApp, whose sharedPreferences holds number,
        // password, sid and isGps.
        myApp = (MyApp) getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        textOn = (TextView) findViewById(R.id.gps_text_on);
        textTw = (TextView) findViewById(R.id.gps_text_tw);
        textTh = (TextView) findViewById(R.id.gps_text_th);
        textTime = (TextView) findViewById(R.id.gps_text_time);
        layout = (RelativeLayout) findViewById(R.id.set_layout_tw);
        loading = (RelativeLayout) findViewById(R.id.gps_layout_loading);
        stateImage = (ImageView) findViewById(R.id.gps_image_state);
        loadImage = (ImageView) findViewById(R.id.gps_image_loading);
        // One Timer serves both ticker methods, and cancelling it in onDestroy stops every task
        // scheduled on it.
        mTimer = new Timer();
        setListeners();
    }

    @Override
    protected void initialized() {
        phone = myApp.sharedPreferences.getString("number", null);
        password = myApp.sharedPreferences.getString("password", null);
        sid = myApp.sharedPreferences.getString("sid", null);
        // Runs after setupViews, so the views and editor already exist when the request callbacks
        // fire.
        getGps();
    }

    private void setTimerTask() {
        // The first tick comes after one second and then one every second; each posts what = 1,
        // which is shown through formatLongToTimeStr.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 1000L, 1000L);
    }

    private void setTimerTaskTw() {
        // Same schedule as setTimerTask but posts what = 2, which is shown through
        // getFormatedDateTimeTw.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        }, 1000L, 1000L);
    }

    private void getGps() {
        // Each call creates its own progress dialog, which onFinished dismisses.
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.gpsorder.example/v1/tianyi/gpsinfo?sid=" + sid;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "----GpsStateActivity---result--------" + result);
                // The loading image is shown and spun on every successful response, before the
                // code is read.
                loadImage.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(GpsStateActivity.this, R.anim.progress_round);
                loadImage.startAnimation(animation);
                try {
                    String code = result.getString("code");
                    // Code "1" means the GPS is active: all three stages are coloured, the full
                    // progress image is shown, the order creation time is displayed, and isGps is
                    // saved as true.
                    if (code.equals("1")) {
                        JSONObject jo1 = result.getJSONObject("data");
                        JSONObject jo2 = jo1.getJSONObject("orderCreateTime");
                        String timeDate = ContentUtil.getFormatedDateTime(Long.parseLong(jo2.getString("time")));
                        textTime.setText(timeDate);
                        textOn.setText("陛下的GPS已准备");
                        textTw.setText("陛下的车辆已准备");
                        textTh.setText("陛下的GPS已激活");
                        textOn.setTextColor(getResources().getColor(R.color.gps_state_color));
                        textTw.setTextColor(getResources().getColor(R.color.gps_state_color));
                        textTh.setTextColor(getResources().getColor(R.color.gps_state_color));
                        stateImage.setImageResource(R.mipmap.progress_full);
                        editor.putBoolean("isGps", true);
                        editor.commit();
                    } else if (code.equals("2")) {
                        editor.putBoolean("isGps", false);
                        editor.commit();
                        JSONObject jo1 = result.getJSONObject("data");
                        JSONObject jo2 = jo1.getJSONObject("orderCreateTime");
                        String timeDate = ContentUtil.getFormatedDateTime(Long.parseLong(jo2.getString("time")));
                        Log.e("info", "----------------timeDate---------------" + timeDate);
                        Date date = new Date();
                        // Elapsed time since order creation; for an order made three hours ago
                        // this gives 10,800,000 ms.
                        timeGetTime = Math.abs(date.getTime() - Long.parseLong(jo2.getString("time")));
                        Log.e("info", "----------------timeGetTime---------------" + timeGetTime);
                        // Progress stage depends on how long ago the order was created
                        if (timeGetTime > 86400000L) {
                            textOn.setText("陛下的GPS已准备");
                            textTw.setText("陛下的车辆已准备");
                            textTh.setText("正在等待GPS测试激活...");
                            textOn.setTextColor(getResources().getColor(R.color.gps_state_color));
                            textTw.setTextColor(getResources().getColor(R.color.gps_state_color));
                            stateImage.setImageResource(R.mipmap.progress_step_tw);
                            // Over 86,400,000 ms (one day), e.g. 90,000,000: the first two stages
                            // are coloured, the third shows waiting, and the what = 2 ticker runs.
                            setTimerTaskTw();
                        } else if (timeGetTime > 7200000L && timeGetTime < 86400000L) {
                            textOn.setText("陛下的GPS已准备");
                            textTw.setText("正在为陛下准备车辆...");
                            textOn.setTextColor(getResources().getColor(R.color.gps_state_color));
                            stateImage.setImageResource(R.mipmap.progress_step_tw);
                            // E.g. 10,800,000 ms (three hours) lies between 7,200,000 and
                            // 86,400,000: only the first stage is coloured and the what = 1 ticker
                            // runs.
                            setTimerTask();
                        } else if (timeGetTime > 0L && timeGetTime < 7200000L) {
                            textOn.setText("正在为陛下准备GPS...");
                            stateImage.setImageResource(R.mipmap.progress_step_tw);
                            // E.g. 1,800,000 ms (thirty minutes): only the first stage text
                            // changes, and the what = 1 ticker runs.
                            setTimerTask();
                        }
                    } else if (code.equals("0")) {
                        // Codes "0" and "8" both clear isGps and show the server's message.
                        editor.putBoolean("isGps", false);
                        editor.commit();
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    } else if (code.equals("8")) {
                        editor.putBoolean("isGps", false);
                        editor.commit();
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    } else if (code.equals("250")) {
                        // Session expired: log in again with stored credentials, at most three times
                        if (phone != null && password != null) {
                            if (numLogin < 4) {
                                getLogin();
                            } else {
                                ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                                startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                                finish();
                            }
                        } else {
                            // With no stored credentials a re-login is impossible, so the user is
                            // sent to LoginActivity and this screen closes.
                            ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                            startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        // Any other code shows the server message and leaves isGps unchanged.
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    }
                } catch (JSONException e1) {
                    // A parse failure is printed and ignored; views already updated before the
                    // failing field keep their new values.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "---GpsStateActivity----onError--------");
                // A request failure only shows a toast; onFinished still dismisses the dialog.
                ContentUtil.makeToast(GpsStateActivity.this, "系统繁忙");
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
    }

    private void getLogin() {
        // The count rises before the request is sent, so attempts whose login fails still count
        // toward the limit.
        numLogin++;
        String url = "http://api.gpsorder.example/v1/member/login?mobilephone=" + phone + "&sid=" + sid;
        RequestParams params = new RequestParams(url);
        // The stored password is sent as its MD5 digest in a query parameter, while number and sid
        // go in the URL.
        params.addQueryStringParameter("password", MD5.md5(password));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "---GpsStateActivity---onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        // After a successful login the same credentials are saved again and getGps
                        // is repeated; another expiry repeats the cycle until numLogin reaches 4.
                        editor.putString("number", phone);
                        editor.putString("password", password);
                        editor.commit();
                        getGps();
                    } else {
                        // Any non-"1" login code stops retrying and sends the user to the login
                        // screen.
                        ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                        startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                        finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "---GpsStateActivity--onError-----");
                // A failed login request leaves the user on this screen with a toast and no
                // further retry.
                ContentUtil.makeToast(GpsStateActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "----onCancelled------");
            }

            @Override
            public void onFinished() {
                Log.e("info", "--GpsStateActivity--onFinished-------");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticker so no messages are posted after the activity is gone.
        mTimer.cancel();
    }

    private void setListeners() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the layout records the "experience" event, opens MyHomeActivity, and
                // closes this screen.
                MobclickAgent.onEvent(GpsStateActivity.this, "experience");
                startActivity(new Intent(GpsStateActivity.this, MyHomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level tracking, on top of the session reporting done in BaseActivity.
        MobclickAgent.onPageStart("GPS状态");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GPS状态");
    }
}
