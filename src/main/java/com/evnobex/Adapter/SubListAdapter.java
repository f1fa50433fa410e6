/*
 * Fills a list with one row per CitysBean, showing its city name and highlighting the row at
 * selectedPosition. Rows are reused through a ViewHolder kept in each view's tag. dataChange swaps
 * in another province's cities and clears the highlight. setSelectedPosition moves the highlight
 * and redraws.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnobex.Bean.CitysBean;
import com.evnobex.R;

import java.util.ArrayList;

/**
 * List adapter for the cities of the chosen province; the selected city is highlighted.
 */
public class SubListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CitysBean> list;
    /**
     * -1 matches no position, so no city is highlighted at first or after dataChange.
     */
    private int selectedPosition = -1;
    LayoutInflater inflater;

    public SubListAdapter(Context context, ArrayList<CitysBean> list) {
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
            convertView = inflater.inflate(R.layout.sub_list_item_z, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameText.setText(list.get(position).getCity_name());
        // Both branches reset the background and the text colour, because a recycled row may still
        // carry another position's highlight. The selected row gets the back_ground_color
        // background with blur_mest_color text, and the others get a transparent background with
        // gray text.
        if (position == selectedPosition) {
            vh.nameText.setBackgroundResource(R.color.back_ground_color);
            vh.nameText.setTextColor(context.getResources().getColor(R.color.blur_mest_color));
        } else {
            vh.nameText.setBackgroundColor(Color.TRANSPARENT);
            vh.nameText.setTextColor(context.getResources().getColor(R.color.gray_text_main));
        }
        return convertView;
    }

    /**
     * Shows another province's cities; the old selection does not belong to them, so it is cleared.
     */
    public void dataChange(ArrayList list) {
        if (list != null) {
            this.list = list;
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Any int is accepted; a value outside 0 to count-1 highlights nothing, and the redraw clears
     * the previous highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class ViewHolder {

        private TextView nameText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.sub_list_text);
        }
    }
}
