/*
 * Lists the not-yet-handled traffic violations for one vehicle inside SearchViolationActivity.
 * setupView takes the city code, plate, engine number and class number from the host activity's
 * launch intent, stores the plate in shared preferences, labels both pull-to-refresh ends, and
 * binds UnfinishAdapter to a list it shares with the fragment. initDate then sends a GET to the
 * violation endpoint, with those values as query parameters, behind a progress dialog. When the
 * response code is "1", it rebuilds the shared list from the response, keeping only entries whose
 * handled flag is "0", and pushes that list to the adapter. Pulling down repeats the same request.
 */
package com.evnobex.Fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnobex.Activity.Violation.SearchViolationActivity;
import com.evnobex.Adapter.UnfinishAdapter;
import com.evnobex.Appcation.MyApp;
import com.evnobex.Bean.UnfinishBean;
import com.evnobex.GlobalConsts.GlobalConsts;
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
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UnfinishFragment extends BaseFragment {

    private View view;
    private PullToRefreshListView pListView;
    private ListView listView;
    /**
     * Holds the host activity cast to SearchViolationActivity. The cast in setupView throws if the
     * fragment is attached to any other activity.
     */
    private SearchViolationActivity activity;
    private UnfinishAdapter adapter;//适配器
    private MyApp myApp;
    private SharedPreferences.Editor editor;
    private Dialog dialog;
    /**
     * These four fields are filled from the launch intent's extras. They become the query values
     * of every request initDate sends.
     */
    public String cityCode;
    public String numStr;
    public String enginenoStr;
    public String classnoStr;

    public String sid;
    /**
     * The adapter receives this same list instance. Each successful response clears it and refills
     * it in place.
     */
    private ArrayList<UnfinishBean> array = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_unfinish_z, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    private void setupView() {
        myApp = (MyApp) getActivity().getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        activity = (SearchViolationActivity) getActivity();

        // The extras are read under the keys "cityCode", "Str", "engineStr" and "carStr". Any
        // extra that is absent comes back as null.
        cityCode = activity.getIntent().getStringExtra("cityCode");
        numStr = activity.getIntent().getStringExtra("Str");
        enginenoStr = activity.getIntent().getStringExtra("engineStr");
        classnoStr = activity.getIntent().getStringExtra("carStr");
        // commit writes to storage synchronously before returning. The plate is stored under the
        // key "numStr".
        editor.putString("numStr", numStr);
        editor.commit();

        /*拉动更新*/
        pListView = (PullToRefreshListView) view.findViewById(R.id.unfinish_pull_refresh);
        //设置加载更多的标签显示
        pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        // Passing (false, true) addresses the end, or pull-up, loading layout. Passing (true,
        // false) below addresses the start, or pull-down, loading layout.
        pListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        //设置下拉刷新的标签显示
        pListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开后刷新...");

        // This is the inner ListView wrapped by the pull-to-refresh view. Item clicks are
        // registered on it, not on the wrapper.
        listView = pListView.getRefreshableView();
        adapter = new UnfinishAdapter(getActivity(), array, myApp);
        pListView.setAdapter(adapter);

        initDate();
        setListeners();
    }

    private void initDate() {
        // A new dialog is created on every call, including every pull-down refresh. onFinished
        // dismisses whichever dialog this field holds at that moment.
        dialog = CustomProgressDialog.createDialog(getActivity());
        dialog.show();

        // cityCode is appended as-is, while the other three values go through Uri.encode.
        // Uri.encode percent-escapes everything outside the URI unreserved set, so spaces and
        // non-ASCII plate characters become UTF-8 %XX sequences. rulesUrl already ends in "?", so
        // the first pair needs no separator.
        String url = GlobalConsts.rulesUrl +
                "cityCode="  + cityCode +
                "&hphm=" + Uri.encode(numStr) +
                "&engineno=" + Uri.encode(enginenoStr) +
                "&classno=" + Uri.encode(classnoStr);

        Log.e("info", "--------------url--------------" + url);

        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("info", "------------onSuccess-----------------" + result);
                try {
                    // The code is compared as a string, so a numeric 1 in the JSON still matches
                    // once read through getString. A missing key throws a JSONException, which the
                    // catch below logs.
                    if (result.getString("code").equals("1")) {
                        JSONArray js = result.getJSONArray("data");
                        // Clearing first makes a refresh replace the rows instead of appending to
                        // them. If any item lacks one of the keys, the exception skips
                        // setDataChange, and the adapter is not notified of the partly rebuilt
                        // list.
                        array.clear();
                        for (int i = 0; i < js.length(); i++) {
                            JSONObject jo = js.getJSONObject(i);
                            UnfinishBean bean = new UnfinishBean();
                            bean.setDate(jo.getString("date"));
                            bean.setArea(jo.getString("area"));
                            bean.setAct(jo.getString("act"));
                            bean.setCode(jo.getString("code"));
                            bean.setFen(jo.getString("fen"));
                            bean.setMoney(jo.getString("money"));
                            bean.setHandled(jo.getString("handled"));
                            // Only entries whose handled flag is "0" are listed. For example,
                            // items flagged "0", "1" and "0" produce two rows.
                            if (bean.getHandled().equals("0")) {
                                array.add(bean);
                            }
                        }
                        adapter.setDataChange(array);
                    } else {
                        // On a non-success code, the "data" field is read as a message string. The
                        // getActivity check avoids showing a toast after the fragment has been
                        // detached.
                        if (getActivity() != null) {

                            ContentUtil.makeToast(getActivity(), result.getString("data"));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "------------onError-----------------" + ex.getMessage());
                if (getActivity() != null) {
                    ContentUtil.makeToast(getActivity(), "系统繁忙");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("info", "------------onCancelled-----------------");
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the progress dialog
                // is dismissed whatever the outcome.
                dialog.dismiss();
                Log.e("info", "------------onFinished-----------------");
            }
        });

    }

    private void setListeners() {
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //这里延迟执行，以供用户下拉刷新时查看刷新样式
                initDate();
                // The refresh header is closed after a fixed 1000 ms rather than when the response
                // arrives. It can therefore hide before or after the list actually changes.
                pListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pListView.onRefreshComplete();//更新完成调用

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
    public void onResume() {
        super.onResume();
        // The page-start and page-end calls use the same name. This lets MobclickAgent pair them
        // into one visit.
        MobclickAgent.onPageStart("查违章-未处理");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("查违章-未处理");
    }
}
