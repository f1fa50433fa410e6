/*
 * Adapter for violation rows backed by a list of UnfinishBean. A null list becomes an empty one,
 * getView inflates unfinish_item_z and caches a ViewHolder in the row tag, and setDataChange swaps
 * the list and redraws. Each row shows its bean's points, fine, handled state, act, area and date.
 * It also shows a number that is read from the application's shared preferences under "numStr"
 * each time a row is bound.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnobex.Appcation.MyApp;
import com.evnobex.Bean.UnfinishBean;
import com.evnobex.R;

import java.util.ArrayList;

public class UnfinishAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UnfinishBean> list;
    private MyApp myApp;
    LayoutInflater inflater;

    /**
     * The raw ArrayList is stored as a list of UnfinishBean, so an element of any other type fails
     * with a ClassCastException only when getView reads it.
     */
    public UnfinishAdapter(Context context, ArrayList list, MyApp myApp) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.myApp = myApp;
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.unfinish_item_z, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.pointText.setText(list.get(position).getFen());
        vh.moneyText.setText(list.get(position).getMoney());
        // "1".equals also accepts a null value: "1" shows 已处理, while "0", null or any other value
        // shows 未处理.
        vh.typeText.setText("1".equals(list.get(position).getHandled()) ? "已处理" : "未处理");
        vh.reasonText.setText(list.get(position).getAct());
        Log.e("info", "----------list.get(position).getArea()---------" + list.get(position).getArea());
        vh.addressText.setText(list.get(position).getArea());
        vh.timeText.setText(list.get(position).getDate());
        // The number is read from the preferences for each row rather than from MyApp.numStr, so
        // it shows the value stored now and not the one loaded at start-up.
        String num = myApp.sharedPreferences.getString("numStr", null);
        // If the stored number is null or empty, numberText is left unchanged.
        if (num != null && num.length() > 0) {
            vh.numberText.setText(num);
        }
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored. Otherwise the given list replaces the current one and the
        // attached list redraws.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView pointText;
        private TextView moneyText;
        private TextView typeText;
        private TextView reasonText;
        private TextView addressText;
        private TextView numberText;
        private TextView timeText;

        public ViewHolder(View view) {
            pointText = (TextView) view.findViewById(R.id.unfinish_view_point);
            moneyText = (TextView) view.findViewById(R.id.unfinish_view_money);
            typeText = (TextView) view.findViewById(R.id.unfinish_text_type);
            reasonText = (TextView) view.findViewById(R.id.unfinish_text_reason);
            addressText = (TextView) view.findViewById(R.id.unfinish_text_address);
            numberText = (TextView) view.findViewById(R.id.unfinish_view_number);
            timeText = (TextView) view.findViewById(R.id.unfinish_view_rules);
        }
    }
}
