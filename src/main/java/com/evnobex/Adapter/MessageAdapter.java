/*
 * Fills a list with one row per MessageBean, showing its title, content and formatted time. Rows
 * are reused through a ViewHolder kept in each view's tag. setDataChange swaps in a new list and
 * refreshes, ignoring null, so the list is never null.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnobex.Bean.MessageBean;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;

import java.util.ArrayList;

/**
 * List adapter for the notices: title, content and time.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; edits the caller makes appear after the next notifyDataSetChanged.
     */
    private ArrayList<MessageBean> list;
    LayoutInflater inflater;

    public MessageAdapter(Context context, ListView listView, ArrayList<MessageBean> list) {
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
            convertView = inflater.inflate(R.layout.message_item_z, null);
            vh = new ViewHolder(convertView);
            // A recycled convertView keeps its holder, so the three findViewById lookups run once
            // per created row.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each bean's time must be a string of digits; Long.parseLong throws NumberFormatException
        // on anything else, including null or an empty string, and the row then cannot be built.
        MessageBean bean = list.get(position);
        vh.titleText.setText(bean.getTitle());
        vh.contentText.setText(bean.getContent());
        // The time comes as epoch milliseconds.
        vh.timeText.setText(ContentUtil.getFormatedDateTime(Long.parseLong(bean.getTime())));
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the current rows stay on screen.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView titleText;
        private TextView contentText;
        private TextView timeText;

        public ViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.message_text_title);
            contentText = (TextView) view.findViewById(R.id.message_text_content);
            timeText = (TextView) view.findViewById(R.id.message_text_time);
        }
    }
}
