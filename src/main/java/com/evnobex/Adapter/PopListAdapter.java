/*
 * Fills a list with one text row per province string and highlights the row whose position matches
 * selectedPosition. Rows are reused through a ViewHolder kept in each view's tag. The list is held
 * by reference, so rows the caller adds later appear after the next refresh. setSelectedPosition
 * moves the highlight and redraws the list.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnobex.R;

import java.util.ArrayList;

/**
 * List adapter for the provinces of the city picker; the selected row is highlighted.
 */
public class PopListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> list;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    LayoutInflater inflater;

    public PopListAdapter(Context context, ArrayList<String> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }

    /**
     * The count is read from the list each time, so rows added to it later show on the next
     * layout.
     */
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
            convertView = inflater.inflate(R.layout.pop_list_item_z, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameText.setText(list.get(position));
        // Both branches set the background and the text colour, because a recycled row may still
        // carry the highlight of another position. With selectedPosition 2, only row 2 gets the
        // back_ground_w background and the blur_mest_color text, and every other row is reset to a
        // transparent background with gray text.
        if (position == selectedPosition) {
            vh.nameText.setBackgroundResource(R.color.back_ground_w);
            vh.nameText.setTextColor(context.getResources().getColor(R.color.blur_mest_color));
        } else {
            vh.nameText.setBackgroundColor(Color.TRANSPARENT);
            vh.nameText.setTextColor(context.getResources().getColor(R.color.gray_text_main));
        }
        return convertView;
    }

    /**
     * Keeps the given list itself (not a copy): the caller fills it later.
     */
    public void dataChange(ArrayList list) {
        // A null list is ignored and the current rows remain.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Any int is accepted; a value outside 0 to count-1 highlights nothing. notifyDataSetChanged
     * redraws the rows so the old highlight is removed.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class ViewHolder {

        private TextView nameText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.pop_list_text);
        }
    }
}
