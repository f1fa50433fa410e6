/*
 * Fills a list with one row per SearchCarBean, showing its name and a check image when the bean
 * reports isCheck. Rows are reused through a ViewHolder kept in each view's tag. Which beans are
 * checked is set by the caller, and every checked bean shows the mark. setDataChange swaps in a
 * new list and refreshes, ignoring null.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnobex.Bean.SearchCarBean;
import com.evnobex.R;

import java.util.ArrayList;

/**
 * List adapter for the drive strategies: the name, with a check mark on the chosen one.
 */
public class SearchCarAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so toggling a bean's check flag in the caller's list shows after
     * notifyDataSetChanged.
     */
    private ArrayList<SearchCarBean> list;
    LayoutInflater inflater;

    public SearchCarAdapter(Context context, ListView listView, ArrayList<SearchCarBean> list) {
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
            // Inflated with a null parent, so the layout_ attributes on the row's root are not
            // applied.
            convertView = inflater.inflate(R.layout.search_car_item_z, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameText.setText(list.get(position).getName());
        // The image is set in both branches, because a recycled row may still show the mark of
        // another bean. INVISIBLE keeps the image's space, so names stay aligned whether or not
        // they are checked.
        if (list.get(position).isCheck()) {
            vh.checkImage.setVisibility(View.VISIBLE);
        } else {
            vh.checkImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the current rows stay.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView nameText;
        private ImageView checkImage;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.search_car_text_name);
            checkImage = (ImageView) view.findViewById(R.id.search_car_image_check);
        }
    }
}
