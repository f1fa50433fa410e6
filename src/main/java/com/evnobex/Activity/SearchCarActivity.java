/*
 * Lets the user choose between walking and driving and, for driving, one of six route preferences,
 * then opens RoutePlanningActivity. initialized fills the preference list from the fixed strings
 * with the first entry checked. The walk and drive layouts switch the type field and the list's
 * visibility. A list tap checks one entry and stores its position in driveMode. The start button
 * reads both fields into the extras of the new activity, and the back layout returns result code 0
 * with the "type" extra set to "NULL".
 */
package com.evnobex.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.evnobex.Adapter.SearchCarAdapter;
import com.evnobex.Bean.SearchCarBean;
import com.evnobex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchCarActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private RelativeLayout walkLayout;
    private RelativeLayout driveLayout;
    private ImageView walkImage;
    private ImageView driveImage;
    private TextView startText;
    private TextView numText;
    private ListView listView;
    private SearchCarAdapter adapter;
    private ArrayList<SearchCarBean> list = new ArrayList<>();
    private SearchCarBean bean;
    private Intent intent;
    private String title;
    /**
     * Six route preference labels; each label's position in this array becomes the driveMode sent
     * after the user picks it.
     */
    private String[] strings = {"速度优先", "避免收费", "距离最短", "不走高速路", "时间最短且躲避拥挤", "避免收费且躲避拥堵"};
    /**
     * 1 means walking and 0 means driving; walking is the default, matching the list being hidden
     * until driving is picked.
     */
    private int type = 1;
    private int driveInt = 0;
    /**
     * Holds AMapNavi.DrivingDefault until the user taps a preference, after which it holds that
     * row's position.
     */
    private int driveMode = AMapNavi.DrivingDefault;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_z;
    }

    @Override
    protected void setupViews() {

        backLayout = (RelativeLayout) findViewById(R.id.set_layout_on);
        walkLayout = (RelativeLayout) findViewById(R.id.search_layout_walk);
        driveLayout = (RelativeLayout) findViewById(R.id.search_layout_drive);
        walkImage = (ImageView) findViewById(R.id.search_image_walk_te);
        driveImage = (ImageView) findViewById(R.id.search_image_drive_te);
        startText = (TextView) findViewById(R.id.search_text_start);
        numText = (TextView) findViewById(R.id.search_text_number);
        listView = (ListView) findViewById(R.id.search_listview);
        adapter = new SearchCarAdapter(this, listView, list);
        listView.setAdapter(adapter);
        // Reused only to carry the result extra when the back layout is pressed.
        intent = new Intent();

        setListeners();

    }

    @Override
    protected void initialized() {
        title=getIntent().getStringExtra("title");
        numText.setText(title);
        // Appends six entries with only the first one checked, so the list opens with the first
        // preference marked.
        for (int i = 0; i < strings.length; i++) {
            bean = new SearchCarBean(strings[i]);
            if (i == 0) {
                bean.setCheck(true);
            } else {
                bean.setCheck(false);
            }
            list.add(bean);
        }
        adapter.setDataChange(list);
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("type", "NULL");
                // Result code 0 with "type" set to "NULL" tells the caller no route was chosen.
                setResult(0, intent);
                finish();
            }
        });
        walkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walkImage.setVisibility(View.VISIBLE);
                driveImage.setVisibility(View.INVISIBLE);
                // Walking has no route preferences, so the list is hidden; driveMode keeps
                // whatever was last picked and is still sent.
                listView.setVisibility(View.INVISIBLE);
                walkLayout.setBackgroundResource(R.color.back_ground_color);
                driveLayout.setBackgroundResource(R.color.back_ground_w);
                type = 1;
            }
        });
        driveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                driveImage.setVisibility(View.VISIBLE);
                walkImage.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                driveLayout.setBackgroundResource(R.color.back_ground_color);
                walkLayout.setBackgroundResource(R.color.back_ground_w);
                type = 0;
            }
        });

        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This screen is not finished, so returning from route planning comes back here
                // with the same choices.
                Intent inte = new Intent(SearchCarActivity.this, RoutePlanningActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putInt("driveMode", driveMode);
                inte.putExtras(bundle);
                startActivity(inte);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Only the tapped row stays checked, which keeps the selection single.
                for (int j = 0; j < list.size(); j++) {
                    if (j == i) {
                        list.get(j).setCheck(true);
                    } else {
                        list.get(j).setCheck(false);
                    }
                }
                adapter.setDataChange(list);

                // Only row i is checked after the loop above, so this leaves driveInt equal to i.
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k).isCheck()) {
                        driveInt = k;
                    }
                }

                // the drive mode follows the position of the checked entry
                if (driveInt == 0) {
                    // Tapping the third row (i = 2) gives driveMode 2, and the last row (i = 5)
                    // reaches the final else and gives 5.
                    driveMode = 0;
                } else if (driveInt == 1) {
                    driveMode = 1;
                } else if (driveInt == 2) {
                    driveMode = 2;
                } else if (driveInt == 3) {
                    driveMode = 3;
                } else if (driveInt == 4) {
                    driveMode = 4;
                } else {
                    driveMode = 5;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("找车");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("找车");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key finishes without setResult, unlike the back layout, so the
            // caller gets no "type" extra on this path.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
