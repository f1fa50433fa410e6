/*
 * Fills a grid with one text cell per string in its list, reusing cell views through a ViewHolder
 * kept in each view's tag. A null list at construction becomes an empty list, and a null list
 * passed to setDataChange is ignored, so the list is never null.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnobex.R;

import java.util.ArrayList;

/**
 * Grid adapter for the province abbreviations of the plate popup.
 */
public class CarNumAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<String> list;
    LayoutInflater inflater;

    public CarNumAdapter(Context context, ArrayList<String> list) {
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
            // Inflated with a null parent, so the layout_ attributes on the item's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.car_num_item_z, null);
            vh = new ViewHolder(convertView);
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.numText.setText(list.get(position));
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the current cells stay on screen.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView numText;

        public ViewHolder(View view) {
            numText = (TextView) view.findViewById(R.id.car_num_text);
        }
    }
}
