/*
 * Shows the service-terms web page in a WebView and closes when the top layout is tapped,
 * reporting the page to analytics while visible.
 */
package com.evnobex.Activity.MySet;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户使用协议
 */
public class WebActivity extends BaseActivity {

    //布局
    private RelativeLayout layout;
    // 布局内容
    private WebView webView;
  
    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_z;
    }

    @Override
    protected void setupViews() {
        layout = (RelativeLayout) findViewById(R.id.set_layout_on);
        webView = (WebView) findViewById(R.id.web_fuwu_z);
        // The page is loaded once, when the views are set up.
        webView.loadUrl("http://static.service.example/web/clause/index.html");
        setListeners();
    }

    @Override
    protected void initialized() {

    }
    /**
     * 监听事件
     */
    private void setListeners() {
        // Closing the activity is the only action this screen offers.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /* 友盟 */
    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics timing for this page; onPause ends it with the same name.
        MobclickAgent.onPageStart("服务条款");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("服务条款");
    }
}
