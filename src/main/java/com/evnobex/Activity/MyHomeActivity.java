/*
 * Hosts the main three-tab screen, with a car tab, a rules tab and a settings tab, each a fragment
 * shown in a CustomViewPager. setupViews builds the fragment list in that order, so page indexes
 * 0, 1 and 2 match the three RelativeLayout buttons wired in setListeners. Each button switches
 * the pager and restyles all three tabs so that just one looks selected. The latest instance is
 * also kept in a static field for other code to reach.
 */
package com.evnobex.Activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnobex.Adapter.CourtiersHomeAdapter;
import com.evnobex.Fragment.MyCarFragment;
import com.evnobex.Fragment.MyRulesFragment;
import com.evnobex.Fragment.MySetFragment;
import com.evnobex.R;
import com.evnobex.View.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyHomeActivity extends BaseActivity {
    private RelativeLayout carRelative, rulesRelative, myRelative;
    private CustomViewPager viewPager;
    private CourtiersHomeAdapter adapter;
    private ArrayList<Fragment> list = new ArrayList<Fragment>();
    private ImageView carImage, rulesImage, setImage;
    /**
     * Set in setupViews and returned by getMyHome. It stays null until the first instance lays out
     * its views, and each later instance overwrites it.
     */
    static MyHomeActivity myHome;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myhome_z;
    }

    @Override
    protected void setupViews() {
        myHome = this;
        carRelative = (RelativeLayout) findViewById(R.id.home_relative_on);
        rulesRelative = (RelativeLayout) findViewById(R.id.home_relative_tw);
        myRelative = (RelativeLayout) findViewById(R.id.home_relative_sh);
        viewPager = (CustomViewPager) findViewById(R.id.home_view_pager);
        carImage = (ImageView) findViewById(R.id.my_home_car);
        rulesImage = (ImageView) findViewById(R.id.my_home_rules);
        setImage = (ImageView) findViewById(R.id.my_home_set);
        // The order of these three adds fixes the page index that each tab button passes to
        // setCurrentItem.
        list.add(new MyCarFragment());
        list.add(new MyRulesFragment());
        list.add(new MySetFragment());
        adapter = new CourtiersHomeAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 3, every fragment stays alive once created, so switching
        // tabs does not rebuild any of them.
        viewPager.setOffscreenPageLimit(3);
        setListeners();

    }


    public static MyHomeActivity getMyHome() {
        return myHome;
    }

    @Override
    protected void initialized() {
        setCanExit(true);
    }

    private void setListeners() {
        carRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false switches the page without the scroll animation.
                viewPager.setCurrentItem(0, false);
                // Each handler sets its own icon to the on image and the other two to normal, and
                // gives its own background back_ground_color while the others get back_ground_w.
                // All three handlers must therefore stay in step whenever a tab is added.
                carImage.setImageResource(R.mipmap.my_car_on);
                rulesImage.setImageResource(R.mipmap.my_rules_normal);
                setImage.setImageResource(R.mipmap.my_set_normal);
                carRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_color));
                rulesRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
                myRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
            }
        });
        rulesRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Of the three tabs, only the rules tab logs a Umeng event on click.
                MobclickAgent.onEvent(MyHomeActivity.this, "illegal_query");
                viewPager.setCurrentItem(1, false);
                rulesImage.setImageResource(R.mipmap.my_rules_on);
                carImage.setImageResource(R.mipmap.my_car_normal);
                setImage.setImageResource(R.mipmap.my_set_normal);
                carRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
                rulesRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_color));
                myRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
            }
        });
        myRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
                setImage.setImageResource(R.mipmap.my_set_on);
                carImage.setImageResource(R.mipmap.my_car_normal);
                rulesImage.setImageResource(R.mipmap.my_rules_normal);
                carRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
                rulesRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_w));
                myRelative.setBackgroundColor(MyHomeActivity.this.getResources().getColor(R.color.back_ground_color));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This page name is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("主页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页");
    }
}
