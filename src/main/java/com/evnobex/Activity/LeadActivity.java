/*
 * First-run guide pager. setupViews writes isFirstRun as false right away, builds three image
 * fragments and three indicator dots, and attaches the adapter. The page-change listener set in
 * initialized moves the active dot and shows a start image only on the last page; tapping it opens
 * ObtainNumActivity and closes the guide.
 */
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
        myApp = (MyApp) getApplicationContext();
        editor = myApp.sharedPreferences.edit();
        // The flag is saved as soon as the views are set up, not when the user reaches the end of
        // the guide.
        editor.putBoolean("isFirstRun", false);
        editor.commit();
        vp = (ViewPager) findViewById(R.id.pager_start);
        image = (ImageView) findViewById(R.id.image_start);
        layout = (LinearLayout) findViewById(R.id.linear_start);
        // The order of the list is the page order: guide_th is page 0 and guide_on is page 2.
        list.add(FirstFragment.newInstance(R.mipmap.guide_th));
        list.add(FirstFragment.newInstance(R.mipmap.guide_tw));
        list.add(FirstFragment.newInstance(R.mipmap.guide_on));
        adapter = new VpAdapter(getSupportFragmentManager());
        // Clears existing children so the dots built below are not added twice.
        layout.removeAllViews();
        // Page indicator dots, the first one active
        imageAll = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            iv = new ImageView(this);
            // Layout params take pixels, so each dot is 35×35 px with 10 px of horizontal padding.
            iv.setLayoutParams(new LinearLayout.LayoutParams(35, 35));
            iv.setPadding(10, 0, 10, 0);
            imageAll[i] = iv;
            if (i == 0) {
                imageAll[0].setImageResource(R.mipmap.app_active);
            } else {
                imageAll[i].setImageResource(R.mipmap.app_normal);
            }
            layout.addView(imageAll[i]);
        }
        // The adapter is attached after the list is filled, so getCount returns 3 from the start.
        vp.setAdapter(adapter);
    }

    @Override
    protected void initialized() {
        // Set in initialized because it needs imageAll, which setupViews has already built.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < imageAll.length; i++) {
                    // With three pages the position is 0–2, so % 3 leaves it unchanged. Each
                    // iteration sets the selected dot active and resets every other index to
                    // normal.
                    imageAll[position % 3].setImageResource(R.mipmap.app_active);
                    if (i != position % 3) {
                        imageAll[i].setImageResource(R.mipmap.app_normal);
                    }
                }
                // The start button appears only on the last page
                if (position == 2) {
                    image.setAnimation(ContentUtil.showAlpha());
                    image.setVisibility(View.VISIBLE);
                    // A new click listener is attached each time page 2 is selected, replacing the
                    // earlier one.
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LeadActivity.this, ObtainNumActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    return;
                }
                // Moving back from the last page hides the start image again.
                image.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the outer list directly, so page count and order follow the fragments added in
     * setupViews.
     */
    class VpAdapter extends FragmentPagerAdapter {
        public VpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level tracking, on top of the session reporting done in BaseActivity.
        MobclickAgent.onPageStart("引导页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
    }
}
