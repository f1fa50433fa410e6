/*
 * Fills a grid with one cell per FindBreakBean, showing the text the bean returns from getStr.
 * Cell views are reused through a ViewHolder kept in each view's tag. setDataChange swaps in a new
 * list and refreshes the grid, ignoring null, so the list is never null.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnobex.Bean.FindBreakBean;
import com.evnobex.R;

import java.util.ArrayList;

/**
 * Grid adapter for the saved vehicles: one plate per cell.
 */
public class FindBreakAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; edits the caller makes to the list appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<FindBreakBean> list;
    LayoutInflater inflater;

    public FindBreakAdapter(Context context, ArrayList<FindBreakBean> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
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
            // Inflated with a null parent, so the layout_ attributes on the item's root are not
            // applied.
            convertView = inflater.inflate(R.layout.find_break_item_z, null);
            vh = new ViewHolder(convertView);
            // A recycled convertView already carries its holder, so findViewById runs only once
            // per created cell.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A bean whose getStr returns null shows an empty cell.
        vh.carText.setText(list.get(position).getStr());
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the old cells stay shown.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView carText;

        public ViewHolder(View view) {
            carText = (TextView) view.findViewById(R.id.find_break_text);
        }
    }
}
