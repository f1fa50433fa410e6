package com.evnobex.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnobex.Appcation.MyApp;
import com.evnobex.Fragment.FirstFragment;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeadActivity extends BaseActivity {
    private VpAdapter adapter;
    private SharedPreferences.Editor editor;
    private ImageView image;
    private ImageView[] imageAll;
    private ImageView iv;
    private LinearLayout layout;
    private MyApp myApp;
    private ViewPager vp;
    private List<Fragment> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lead_z;
    }

    @Override
    protected void setupViews() {
        this.myApp = (MyApp) getApplicationContext();
        this.editor = this.myApp.sharedPreferences.edit();
        this.editor.putBoolean("isFirstRun", false);
        this.editor.commit();
        this.vp = (ViewPager) findViewById(R.id.pager_start);
        this.image = (ImageView) findViewById(R.id.image_start);
        this.layout = (LinearLayout) findViewById(R.id.linear_start);
        List<Fragment> list = this.list;
        new FirstFragment();
        list.add(FirstFragment.newInstance(R.mipmap.guide_th));
        List<Fragment> list1 = this.list;
        new FirstFragment();
        list1.add(FirstFragment.newInstance(R.mipmap.guide_tw));
        List<Fragment> list2 = this.list;
        new FirstFragment();
        list2.add(FirstFragment.newInstance(R.mipmap.guide_on));
        this.adapter = new VpAdapter(getSupportFragmentManager());
        this.layout.removeAllViews();
        // Page indicator dots, the first one active
        this.imageAll = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            this.iv = new ImageView(this);
            this.iv.setLayoutParams(new LinearLayout.LayoutParams(35, 35));
            this.iv.setPadding(10, 0, 10, 0);
            this.imageAll[i] = this.iv;
            if (i == 0) {
                this.imageAll[0].setImageResource(R.mipmap.app_active);
            } else {
                this.imageAll[i].setImageResource(R.mipmap.app_normal);
            }
            this.layout.addView(this.imageAll[i]);
        }
        this.vp.setAdapter(this.adapter);
    }

    @Override
    protected void initialized() {
        this.vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < LeadActivity.this.imageAll.length; i++) {
                    LeadActivity.this.imageAll[position % 3].setImageResource(R.mipmap.app_active);
                    if (i != position % 3) {
                        LeadActivity.this.imageAll[i].setImageResource(R.mipmap.app_normal);
                    }
                }
                // The start button appears only on the last page
                if (position == 2) {
                    LeadActivity.this.image.setAnimation(ContentUtil.showAlpha());
                    LeadActivity.this.image.setVisibility(0);
                    LeadActivity.this.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LeadActivity.this, ObtainNumActivity.class);
                            LeadActivity.this.startActivity(intent);
                            LeadActivity.this.finish();
                        }
                    });
                    return;
                }
                LeadActivity.this.image.setVisibility(8);
            }
        });
    }

    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) LeadActivity.this.list.get(position);
        }

        @Override
        public int getCount() {
            return LeadActivity.this.list.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("引导页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
    }
}
