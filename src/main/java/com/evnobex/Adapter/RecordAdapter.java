/*
 * List adapter for record rows. The list passed in, or an empty one when it is null, is the data
 * source: getCount and getItem read it directly, and setDataChange swaps it and tells the attached
 * list to redraw. getView inflates the record_item_z row only for a new row and stores a
 * ViewHolder with its ten TextViews in the row's tag, so recycled rows reuse those lookups instead
 * of calling findViewById again.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnobex.R;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList list;
    LayoutInflater inflater;

    public RecordAdapter(Context context, ListView listView, ArrayList list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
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
        // The position doubles as the id, so an id stays tied to its item only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // convertView is null when the ListView has no recycled row to hand back; otherwise the
        // holder saved in its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_item_z, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     *
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the current data stays. Otherwise the given list itself, not
        // a copy, becomes the source.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView pointText;
        private TextView moneyText;
        private TextView formText;
        private TextView typeText;
        private TextView timeText;
        private TextView reasonText;
        private TextView addressText;
        private TextView numText;
        private TextView numberText;
        private TextView rulesText;

        public ViewHolder(View view) {
            pointText = (TextView) view.findViewById(R.id.record_view_point);
            moneyText = (TextView) view.findViewById(R.id.record_view_money);
            formText = (TextView) view.findViewById(R.id.record_view_form);
            typeText = (TextView) view.findViewById(R.id.record_text_type);
            timeText = (TextView) view.findViewById(R.id.record_view_time);
            reasonText = (TextView) view.findViewById(R.id.record_text_reason);
            addressText = (TextView) view.findViewById(R.id.record_text_address);
            numText = (TextView) view.findViewById(R.id.record_view_number);
            numberText = (TextView) view.findViewById(R.id.record_text_number);
            rulesText = (TextView) view.findViewById(R.id.record_view_rules);
        }
    }
}
