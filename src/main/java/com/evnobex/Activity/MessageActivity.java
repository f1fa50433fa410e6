/*
 * Shows the signed-in user's message list, fetched with a session id read from shared preferences.
 * setupViews connects the pull-to-refresh list to a MessageAdapter that shares the array field,
 * and initialized then reads the stored phone, password and sid and calls getMessage. getMessage
 * fetches the list, replaces the contents of array and pushes them to the adapter. A
 * session-expired code hands control to getLogin, which logs in with the stored credentials and,
 * on success, calls getMessage again. numLogin is the state shared by these two methods, and it
 * caps that loop; a pull-down repeats the fetch.
 */
package com.evnobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evnobex.Adapter.MessageAdapter;
import com.evnobex.Appcation.MyApp;
import com.evnobex.Bean.MessageBean;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageActivity extends BaseActivity {
    private RelativeLayout backLayout;
    private PullToRefreshListView pListView;
    private ListView listView;
    private MessageAdapter adapter;
    private MessageBean bean;
    /**
     * This is the same list object the adapter is built with and later receives through
     * setDataChange; getMessage clears and refills it in place rather than replacing it.
     */
    private ArrayList<MessageBean> array = new ArrayList<MessageBean>();
    private MyApp myApp;
    private SharedPreferences.Editor editor;
    private String sid;
    private Dialog dialog;
    /**
     * Counts login attempts on the session-expired path; it starts at 1 and getLogin raises it
     * before each request.
     */
    private int numLogin=1;
    private String phone;
    private String password;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_z;
    }

    @Override
    protected void setupViews() {
        // The preferences live on the MyApp instance, and the editor taken here is reused by
        // getLogin to write the credentials back.
        myApp= (MyApp) getApplicationContext();
        editor=myApp.sharedPreferences.edit();
        backLayout= (RelativeLayout) findViewById(R.id.set_layout_on);
        pListView = (PullToRefreshListView) findViewById(R.id.message_pull_refresh);
        // The (false, true) proxy sets the labels of the pull-up footer, and the (true, false)
        // proxy sets those of the pull-down header.
        pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        pListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开后刷新...");

        // The inner ListView is kept in its own field so the item click listener can be attached
        // to it directly.
        listView = pListView.getRefreshableView();
        adapter = new MessageAdapter(this, listView, array);
        pListView.setAdapter(adapter);
        setListeners();
    }

    @Override
    protected void initialized() {
        // Any of these may be null if nothing was stored; when phone or password is null, an
        // expired session goes straight to LoginActivity with no retry.
        phone=myApp.sharedPreferences.getString("number",null);
        password=myApp.sharedPreferences.getString("password",null);
        sid = myApp.sharedPreferences.getString("sid",null);
        getMessage();
    }
    private void getMessage(){
        // A new progress dialog is created on every call and stored in the field, so onFinished
        // dismisses the one from the latest call.
        dialog= CustomProgressDialog.createDialog(this);
        dialog.show();

        String url="http://api.vehicle-service.example/v1/message/list?sid="+sid;
        // Only the text before '?' is logged, which keeps the sid value out of the log.
        Log.e("info","-------url--------"+url.substring(0, url.indexOf('?')));
        RequestParams params=new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info","-------result--------"+result);
                JSONArray arr;
                try {
                    // Code "1" means success and "250" means an expired session; any other code is
                    // ignored and the user sees no message.
                    String code=result.getString("code");
                    if(code.equals("1")){
                        arr=result.getJSONArray("data");
                        // Clearing first makes each successful fetch replace the list instead of
                        // adding to it. If a field is missing, the JSONException jumps to the
                        // catch after the clear, leaving array partly filled and the adapter not
                        // notified.
                        array.clear();
                        for (int i=0;i<arr.length();i++){
                            bean=new MessageBean();
                            JSONObject jo=arr.getJSONObject(i);
                            bean.setId(jo.getString("id"));
                            bean.setContent(jo.getString("content"));
                            bean.setTitle(jo.getString("title"));
                            // The timestamp is read from the time field of a nested createTime
                            // object, not from a flat string.
                            JSONObject jo2=jo.getJSONObject("createTime");
                            bean.setTime(jo2.getString("time"));
                            array.add(bean);
                        }
                        adapter.setDataChange(array);
                    }else if(code.equals("250")){
                        // Session expired: log in again with the stored account, at most three times
                        if(phone!=null&&password!=null){
                            // Trace: attempts run while numLogin is 1, 2 and 3, and each getLogin
                            // call raises it by one. On the fourth expired reply numLogin is 4, so
                            // the user is sent to LoginActivity.
                            if(numLogin<4){
                                getLogin();
                            }else {
                                if(MessageActivity.this!=null){
                                    ContentUtil.makeToast(MessageActivity.this,"回话过期，请重新登录！");
                                }
                                startActivity(new Intent(MessageActivity.this,LoginActivity.class));
                            }
                        }else{
                            if(MessageActivity.this!=null){
                                ContentUtil.makeToast(MessageActivity.this, "回话过期，请重新登录！");
                            }
                            startActivity(new Intent(MessageActivity.this,LoginActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only show a busy toast, and the current list stays as it is.
                Log.e("info","-------onError--------");
                if(MessageActivity.this!=null){
                    ContentUtil.makeToast(MessageActivity.this, "系统繁忙");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info","-------onCancelled--------");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation, so the progress
                // dialog closes on every path.
                dialog.dismiss();
                Log.e("info","-------onFinished--------");
            }
        });
    }

    private void getLogin() {
        numLogin++;
        // The mobile number and the current sid travel in the URL, while the password is added as
        // its MD5 hex digest.
        String url="http://api.vehicle-service.example/v1/member/login?mobilephone="+phone+"&sid="+sid;
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("password", MD5.md5(password));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info","------onSuccess----"+result);
                try {
                    String code=result.getString("code");
                    if(code.equals("1")){
                        // On success the same phone and password are written back and committed
                        // synchronously before the message list is requested again.
                        editor.putString("number",phone);
                        editor.putString("password",password);
                        editor.commit();
                        getMessage();
                    }else{
                        // Any login code other than success ends the retry loop at once and opens
                        // the login screen.
                        ContentUtil.makeToast(MessageActivity.this, "回话过期，请重新登录！");
                        startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info","-----onError-----");
                ContentUtil.makeToast(MessageActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "----onCancelled------");
            }

            @Override
            public void onFinished() {
                Log.e("info","----onFinished-------");
            }
        });
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageActivity.this.finish();
            }
        });

        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessage();
                // The refresh indicator closes after a fixed one second, whether or not the
                // request started by getMessage has finished.
                pListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pListView.onRefreshComplete();
                    }
                }, 1000);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired across onResume and onPause, so Umeng measures the
        // time spent on this screen.
        MobclickAgent.onPageStart("消息通知");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息通知");
    }
}
