/*
 * Shows the user's order record in a pull-to-refresh list. initialized reads the saved phone,
 * password and session id, then getRecord requests the order and puts it into the list shared with
 * the adapter. When the server answers with code "250", getLogin logs in again with the saved
 * credentials and, on success, calls getRecord again. This loop is limited by the numLogin
 * counter. Missing credentials, a refused login or too many retries send the user to
 * LoginActivity. Pulling down repeats getRecord.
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

import com.evnobex.Adapter.GpsOrderAdapter;
import com.evnobex.Appcation.MyApp;
import com.evnobex.Bean.OrderListBean;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.evnobex.View.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private PullToRefreshListView pListView;
    private ListView listView;
    private GpsOrderAdapter adapter;
    private String phone;
    private String password;
    private MyApp myApp;
    private Dialog dialog;
    /**
     * The same list instance is handed to the adapter and refilled by getRecord, so the adapter
     * always reflects its latest contents.
     */
    private ArrayList<OrderListBean> array = new ArrayList<>();
    private OrderListBean bean;
    /**
     * Counts re-login attempts; it starts at 1, getLogin increments it, and nothing resets it
     * while the activity lives.
     */
    private int numLogin = 1;
    private SharedPreferences.Editor editor;
    private String sid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_z;
    }

    @Override
    protected void setupViews() {

        myApp = (MyApp) this.getApplicationContext();
        editor = myApp.sharedPreferences.edit();

        backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
        pListView = (PullToRefreshListView) findViewById(R.id.record_pull_refresh);
        // The (false, true) proxy sets the labels of the bottom, pull-up indicator; the (true,
        // false) calls below set those of the top, pull-down indicator.
        pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        pListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开后刷新...");
        listView = pListView.getRefreshableView();
        adapter = new GpsOrderAdapter(this, listView, array);
        pListView.setAdapter(adapter);
        setListeners();
    }

    @Override
    protected void initialized() {
        phone = myApp.sharedPreferences.getString("number", null);
        // The password saved by PaySuccessActivity or by a successful getLogin; with no saved
        // phone or password, an expired session goes straight to the login screen.
        password = myApp.sharedPreferences.getString("password", null);
        sid = myApp.sharedPreferences.getString("sid", null);

        getRecord();

    }

    /**
     * Fetches the order for the session and replaces the list contents with it. An expired session
     * triggers the re-login path, and other codes are ignored.
     */
    private void getRecord() {
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
        String url = "http://api.app-backend.example/v1/orders/list?sid=" + sid;
        // the session id stays out of the log
        Log.e("info", "-------url--------" + url.substring(0, url.indexOf('?')));
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "-------result--------" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        // "data" is a single object, so exactly one bean is built. The list is
                        // cleared first, so it holds at most one entry however often this runs.
                        JSONObject jo = result.getJSONObject("data");
                        bean = new OrderListBean();
                        bean.setMemo(jo.getString("memo"));
                        bean.setCompanyName(jo.getString("companyName"));
                        bean.setOrderNo(jo.getString("orderNo"));
                        // The payment time is nested: "payTime" is an object whose "time" field is
                        // shown.
                        JSONObject jo1 = jo.getJSONObject("payTime");
                        bean.setTime(jo1.getString("time"));
                        array.clear();
                        array.add(bean);
                        adapter.setDataChange(array);

                    } else if (code.equals("250")) {
                        if (phone == null || password == null) {
                            if (RecordActivity.this != null) {
                                ContentUtil.makeToast(RecordActivity.this, "回话过期，请重新登录！");
                            }
                            startActivity(new Intent(RecordActivity.this, LoginActivity.class));
                        } else if (numLogin < 4) {
                            getLogin();
                        } else {
                            if (RecordActivity.this != null) {
                                ContentUtil.makeToast(RecordActivity.this, "回话过期，请重新登录！");
                            }
                            startActivity(new Intent(RecordActivity.this, LoginActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-------onError--------");
                if (RecordActivity.this != null) {
                    ContentUtil.makeToast(RecordActivity.this, "系统繁忙");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
     * Logs in again with the saved phone and password; it shows no progress dialog of its own, so
     * onFinished has nothing to dismiss.
     */
    private void getLogin() {
        numLogin++;
        String url = "http://api.app-backend.example/v1/member/login?mobilephone=" + phone + "&sid=" + sid;
        RequestParams params = new RequestParams(url);
        // Phone and session id go in the URL, while the password is sent as its MD5 digest.
        params.addQueryStringParameter("password", MD5.md5(password));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------onSuccess----" + result);
                try {
                    String code = result.getString("code");
                    if (code.equals("1")) {
                        // On success the same credentials are written back and the order is
                        // requested again; that call opens a new progress dialog.
                        editor.putString("number", phone);
                        editor.putString("password", password);
                        editor.commit();
                        getRecord();
                    } else {
                        // A refused login goes to the login screen without further retries,
                        // whatever numLogin holds.
                        ContentUtil.makeToast(RecordActivity.this, "回话过期，请重新登录！");
                        startActivity(new Intent(RecordActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "-----onError-----");
                ContentUtil.makeToast(RecordActivity.this, "系统繁忙");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("info", "----onCancelled------");

            }

            @Override
            public void onFinished() {
                Log.e("info", "----onFinished-------");
            }
        });
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecordActivity.this.finish();
            }
        });
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getRecord();
                // The refresh indicator is closed after 1000 ms whether or not the order request
                // has answered by then.
                pListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pListView.onRefreshComplete();
                    }
                }, 1000);
            }

            // Pulling up starts no load; the pull-up labels set in setupViews are shown but
            // nothing is fetched.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }
        });
        // Tapping an order does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单中心");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单中心");
    }
}
