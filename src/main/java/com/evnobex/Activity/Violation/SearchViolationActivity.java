/*
 * Shows traffic violation results on a two-page screen: page 0 is an UnfinishFragment and page 1 a
 * FinishFragment, both served by a CourtiersHomeAdapter into a CustomViewPager. setupViews looks
 * up the views, fills the page list that the constructor created, attaches the adapter and then
 * wires the click handlers, while initialized sets the title from the launching Intent. Two tab
 * labels switch pages and swap highlight colours and which header text is visible, and only these
 * handlers keep the labels in step with the page shown. Umeng page tracking covers the time the
 * screen is in the foreground.
 */
package com.evnobex.Activity.Violation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnobex.Activity.BaseActivity;
import com.evnobex.Adapter.CourtiersHomeAdapter;
import com.evnobex.Fragment.FinishFragment;
import com.evnobex.Fragment.UnfinishFragment;
import com.evnobex.R;
import com.evnobex.View.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchViolationActivity extends BaseActivity {

    private RelativeLayout leftLayout, rightLayout;
    private TextView titleText, unfinishText, finishText, replaceText, leftText, rightText;
    private CustomViewPager viewPager;
    /**
     * Pages in display order; the tab handlers select pages by their index in this list.
     */
    private ArrayList<Fragment> list;
    private CourtiersHomeAdapter adapter;
    private String numStr, enginenoStr, cityCode, classnoStr;

    /**
     * The list is created here so that it already exists when setupViews adds the pages.
     */
    public SearchViolationActivity() {
        list = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_violation_z;
    }

    @Override
    protected void setupViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
        rightLayout = (RelativeLayout) findViewById(R.id.set_layout_tw);
        titleText = (TextView) findViewById(R.id.violation_title);
        unfinishText = (TextView) findViewById(R.id.violation_unfinish);
        finishText = (TextView) findViewById(R.id.violation_finish);
        replaceText = (TextView) findViewById(R.id.violation_replace);
        leftText = (TextView) findViewById(R.id.violation_left_back);
        rightText = (TextView) findViewById(R.id.violation_text_right);
        viewPager = (CustomViewPager) findViewById(R.id.violation_viewPager);

        // Order matters: the unfinished tab selects item 0 and the finished tab item 1, so
        // reordering these adds means changing both handlers.
        list.add(new UnfinishFragment());
        list.add(new FinishFragment());
        adapter = new CourtiersHomeAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        setListeners();
    }

    @Override
    protected void initialized() {
        // The title comes from the "Str" extra of the launching Intent, and getStringExtra returns
        // null when that extra is missing.
        titleText.setText(getIntent().getStringExtra("Str"));
    }

    private void setListeners() {
        //返回
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        //未处理违章
        unfinishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false jumps to the page without a scroll animation. The colour and
                // visibility changes below mirror the finished tab's handler, so only one label is
                // highlighted and only one of leftText and rightText is shown.
                viewPager.setCurrentItem(0, false);
                unfinishText.setTextColor(getResources().getColor(R.color.blur_mest_color));
                finishText.setTextColor(getResources().getColor(R.color.gray_text_main));
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
            }
        });

        //已处理违章
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
                finishText.setTextColor(getResources().getColor(R.color.blur_mest_color));
                unfinishText.setTextColor(getResources().getColor(R.color.gray_text_main));
                rightText.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.GONE);
            }
        });

        //换绑
        replaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so Umeng can pair the start and
        // end of each visit to this screen.
        MobclickAgent.onPageStart("违章结果");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("违章结果");
    }
}
