package com.evnobex.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnobex.Activity.Violation.SearchViolationActivity;
import com.evnobex.Adapter.UnfinishAdapter;
import com.evnobex.Appcation.MyApp;
import com.evnobex.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FinishFragment extends BaseFragment{
	private View view;
	private String cityCode;
	private String numStr;
	private String enginenoStr;
	private String classnoStr;
	private PullToRefreshListView pListView;
	private ListView listView;
	private SearchViolationActivity activity;
	private UnfinishAdapter adapter;
	private ArrayList array = new  ArrayList();
	private SharedPreferences.Editor editor;
	private MyApp myApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With a null parent, the layout's root layout params are ignored.
		view = inflater.inflate(R.layout.fragment_unfinish_z, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		setupView();
	}

	private void setupView()
	{
		// Both casts assume this fragment is hosted in SearchViolationActivity under a MyApp
		// application; anything else throws ClassCastException.
		myApp = (MyApp) getActivity().getApplicationContext();
		
		editor = myApp.sharedPreferences.edit();
		
		activity = (SearchViolationActivity) getActivity();
		
		// Any of these is null when the starting intent did not supply that extra.
		cityCode = activity.getIntent().getStringExtra("cityCode");
		numStr = activity.getIntent().getStringExtra("Str");
		enginenoStr = activity.getIntent().getStringExtra("engineStr");
		classnoStr = activity.getIntent().getStringExtra("carStr");
		
		// The view is the one inflated in onCreateView, which is also passed to onViewCreated.
		pListView = (PullToRefreshListView) view.findViewById(R.id.unfinish_pull_refresh);
		
		// (false, true) targets the footer, so the pull-up labels say load more.
		pListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		pListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
		pListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

		// (true, false) targets the header, so the pull-down labels say refresh.
		pListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		pListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");// 刷新时
		pListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开后刷新...");// 下来达到一定距离时，显示的提示

		listView = pListView.getRefreshableView();
		
		adapter = new UnfinishAdapter(getActivity(), array, myApp);
		
		pListView.setAdapter(adapter);
		
		setListeners();
		
	}
	
	private void setListeners() 
	{
		
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}

	@Override
	public void onResume() {

		super.onResume();
		// Start and end must use the same page name to be paired.
		MobclickAgent.onPageStart("查违章-已完成");
	}
	
	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("查违章-已完成"); 
	}
	
	
}
