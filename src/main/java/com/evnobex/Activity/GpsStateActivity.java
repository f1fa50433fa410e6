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
    Long timeGetTime;
    private int numLogin = 1;
    // Advances the elapsed time by one second per tick and refreshes the display
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            switch (msgId) {
                case 1:
                    GpsStateActivity.this.timeGetTime = GpsStateActivity.this.timeGetTime + 1000L;
                    GpsStateActivity.this.time = ContentUtil.formatLongToTimeStr(GpsStateActivity.this.timeGetTime);
                    GpsStateActivity.this.textTime.setText(GpsStateActivity.this.time);
                    return;
                case 2:
                    GpsStateActivity.this.timeGetTime = GpsStateActivity.this.timeGetTime + 1000L;
                    GpsStateActivity.this.time = ContentUtil.getFormatedDateTimeTw(GpsStateActivity.this.timeGetTime);
                    GpsStateActivity.this.textTime.setText(GpsStateActivity.this.time);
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
        this.myApp = (MyApp) getApplicationContext();
        this.editor = this.myApp.sharedPreferences.edit();
        this.textOn = (TextView) findViewById(R.id.gps_text_on);
        this.textTw = (TextView) findViewById(R.id.gps_text_tw);
        this.textTh = (TextView) findViewById(R.id.gps_text_th);
        this.textTime = (TextView) findViewById(R.id.gps_text_time);
        this.layout = (RelativeLayout) findViewById(R.id.set_layout_tw);
        this.loading = (RelativeLayout) findViewById(R.id.gps_layout_loading);
        this.stateImage = (ImageView) findViewById(R.id.gps_image_state);
        this.loadImage = (ImageView) findViewById(R.id.gps_image_loading);
        this.mTimer = new Timer();
        setListeners();
    }

    @Override
    protected void initialized() {
        this.phone = this.myApp.sharedPreferences.getString("number", null);
        this.password = this.myApp.sharedPreferences.getString("password", null);
        this.sid = this.myApp.sharedPreferences.getString("sid", null);
        getGps();
    }

    private void setTimerTask() {
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                GpsStateActivity.this.handler.sendMessage(message);
            }
        }, 1000L, 1000L);
    }

    private void setTimerTaskTw() {
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                GpsStateActivity.this.handler.sendMessage(message);
            }
        }, 1000L, 1000L);
    }

    private void getGps() {
        this.dialog = CustomProgressDialog.createDialog(this);
        this.dialog.show();
        String url = "http://api.gpsorder.example/v1/tianyi/gpsinfo?sid=" + this.sid;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "----GpsStateActivity---result--------" + result);
                GpsStateActivity.this.loadImage.setVisibility(0);
                Animation animation = AnimationUtils.loadAnimation(GpsStateActivity.this, R.anim.progress_round);
                GpsStateActivity.this.loadImage.startAnimation(animation);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        JSONObject jo1 = result.getJSONObject("data");
                        JSONObject jo2 = jo1.getJSONObject("orderCreateTime");
                        String timeDate = ContentUtil.getFormatedDateTime(Long.parseLong(jo2.getString("time")));
                        GpsStateActivity.this.textTime.setText(timeDate);
                        GpsStateActivity.this.textOn.setText("陛下的GPS已准备");
                        GpsStateActivity.this.textTw.setText("陛下的车辆已准备");
                        GpsStateActivity.this.textTh.setText("陛下的GPS已激活");
                        GpsStateActivity.this.textOn.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                        GpsStateActivity.this.textTw.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                        GpsStateActivity.this.textTh.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                        GpsStateActivity.this.stateImage.setImageResource(R.mipmap.progress_full);
                        GpsStateActivity.this.editor.putBoolean("isGps", true);
                        GpsStateActivity.this.editor.commit();
                    } else if (code.equals("2")) {
                        GpsStateActivity.this.editor.putBoolean("isGps", false);
                        GpsStateActivity.this.editor.commit();
                        JSONObject jo1 = result.getJSONObject("data");
                        JSONObject jo2 = jo1.getJSONObject("orderCreateTime");
                        String timeDate = ContentUtil.getFormatedDateTime(Long.parseLong(jo2.getString("time")));
                        Log.e("info", "----------------timeDate---------------" + timeDate);
                        Date date = new Date();
                        GpsStateActivity.this.timeGetTime = Math.abs(date.getTime() - Long.parseLong(jo2.getString("time")));
                        Log.e("info", "----------------timeGetTime---------------" + GpsStateActivity.this.timeGetTime);
                        // Progress stage depends on how long ago the order was created
                        if (GpsStateActivity.this.timeGetTime > 86400000L) {
                            GpsStateActivity.this.textOn.setText("陛下的GPS已准备");
                            GpsStateActivity.this.textTw.setText("陛下的车辆已准备");
                            GpsStateActivity.this.textTh.setText("正在等待GPS测试激活...");
                            GpsStateActivity.this.textOn.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                            GpsStateActivity.this.textTw.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                            GpsStateActivity.this.stateImage.setImageResource(R.mipmap.progress_step_tw);
                            GpsStateActivity.this.setTimerTaskTw();
                        } else if (GpsStateActivity.this.timeGetTime > 7200000L && GpsStateActivity.this.timeGetTime < 86400000L) {
                            GpsStateActivity.this.textOn.setText("陛下的GPS已准备");
                            GpsStateActivity.this.textTw.setText("正在为陛下准备车辆...");
                            GpsStateActivity.this.textOn.setTextColor(GpsStateActivity.this.getResources().getColor(R.color.gps_state_color));
                            GpsStateActivity.this.stateImage.setImageResource(R.mipmap.progress_step_tw);
                            GpsStateActivity.this.setTimerTask();
                        } else if (GpsStateActivity.this.timeGetTime > 0L && GpsStateActivity.this.timeGetTime < 7200000L) {
                            GpsStateActivity.this.textOn.setText("正在为陛下准备GPS...");
                            GpsStateActivity.this.stateImage.setImageResource(R.mipmap.progress_step_tw);
                            GpsStateActivity.this.setTimerTask();
                        }
                    } else if (code.equals("0")) {
                        GpsStateActivity.this.editor.putBoolean("isGps", false);
                        GpsStateActivity.this.editor.commit();
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    } else if (code.equals("8")) {
                        GpsStateActivity.this.editor.putBoolean("isGps", false);
                        GpsStateActivity.this.editor.commit();
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    } else if (code.equals("250")) {
                        // Session expired: log in again with stored credentials, at most three times
                        if (GpsStateActivity.this.phone != null && GpsStateActivity.this.password != null) {
                            if (GpsStateActivity.this.numLogin < 4) {
                                GpsStateActivity.this.getLogin();
                            } else {
                                ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                                GpsStateActivity.this.startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                                GpsStateActivity.this.finish();
                            }
                        } else {
                            ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                            GpsStateActivity.this.startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                            GpsStateActivity.this.finish();
                        }
                    } else {
                        ContentUtil.makeToast(GpsStateActivity.this, result.getString("message"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "---GpsStateActivity----onError--------");
                ContentUtil.makeToast(GpsStateActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "-------onCancelled--------");
            }

            @Override
            public void onFinished() {
                GpsStateActivity.this.dialog.dismiss();
                Log.e("info", "-------onFinished--------");
            }
        });
    }

    private void getLogin() {
        this.numLogin++;
        String url = "http://api.gpsorder.example/v1/member/login?mobilephone=" + this.phone + "&sid=" + this.sid;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("password", MD5.md5(this.password));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "---GpsStateActivity---onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        GpsStateActivity.this.editor.putString("number", GpsStateActivity.this.phone);
                        GpsStateActivity.this.editor.putString("password", GpsStateActivity.this.password);
                        GpsStateActivity.this.editor.commit();
                        GpsStateActivity.this.getGps();
                    } else {
                        ContentUtil.makeToast(GpsStateActivity.this, "回话过期，请重新登录！");
                        GpsStateActivity.this.startActivity(new Intent(GpsStateActivity.this, LoginActivity.class));
                        GpsStateActivity.this.finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "---GpsStateActivity--onError-----");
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
        this.mTimer.cancel();
    }

    private void setListeners() {
        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GpsStateActivity.this, "experience");
                GpsStateActivity.this.startActivity(new Intent(GpsStateActivity.this, MyHomeActivity.class));
                GpsStateActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GPS状态");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GPS状态");
    }
}
