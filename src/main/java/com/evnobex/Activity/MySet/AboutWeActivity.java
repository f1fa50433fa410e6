/*
 * Shows the about screen: the back row closes it, the service text opens WebActivity, and the
 * resume and pause hooks mark it as an analytics page.
 */
package com.evnobex.Activity.MySet;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * File com.evnobex.Activity.MySet  type AboutWeActivity
 * 
 * @Description :关于我们
 * 
 */
public class AboutWeActivity extends BaseActivity {

	private RelativeLayout backLayout;
	private TextView textView;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_aboutwe_z;
	}

	@Override
	protected void setupViews() {
		backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
		textView = (TextView) findViewById(R.id.about_text_fuwu);
		
		setListeners();
	}

	@Override
	protected void initialized() {
		
	}
	
	private void setListeners() {
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts WebActivity with no extras, so this screen stays on the back stack beneath it.
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutWeActivity.this, WebActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the analytics library
		// can pair the start and end.
		MobclickAgent.onPageStart("关于我们");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
	}

	
}
