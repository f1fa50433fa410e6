/*
 * Fills a list with one row per OrderListBean, showing the order number, company name, memo and
 * formatted pay time. Rows are reused through a ViewHolder kept in each view's tag. setDataChange
 * swaps in a new list and refreshes, ignoring null, so the list is never null.
 */
package com.evnobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnobex.Bean.OrderListBean;
import com.evnobex.R;
import com.evnobex.Utils.ContentUtil;

import java.util.ArrayList;

/**
 * List adapter for the GPS orders: order number, company, memo and pay time.
 */
public class GpsOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so edits the caller makes appear after the next notifyDataSetChanged.
     */
    private ArrayList<OrderListBean> list;
    LayoutInflater inflater;

    public GpsOrderAdapter(Context context, ListView listView, ArrayList<OrderListBean> list) {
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
            convertView = inflater.inflate(R.layout.gps_order_item_z, null);
            vh = new ViewHolder(convertView);
            // A recycled convertView keeps its holder, so the four findViewById lookups run once
            // per created row.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each bean's time must be a string of digits; Long.parseLong throws NumberFormatException
        // on anything else, including null or an empty string, and that would stop this row from
        // being built.
        OrderListBean bean = list.get(position);
        // The order number is shown after the fixed label "订单号：", so a null number shows as
        // "订单号：null".
        vh.orderText.setText("订单号：" + bean.getOrderNo());
        vh.companyText.setText(bean.getCompanyName());
        vh.memoText.setText(bean.getMemo());
        // The pay time comes as epoch milliseconds.
        vh.timeText.setText(ContentUtil.getFormatedDateTime(Long.parseLong(bean.getTime())));
        return convertView;
    }

    /***
     * 数据源变化的时候刷新界面
     * @param list
     */
    public void setDataChange(ArrayList list) {
        // A null list is ignored and the rows already shown stay.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {

        private TextView orderText;
        private TextView companyText;
        private TextView memoText;
        private TextView timeText;

        public ViewHolder(View view) {
            orderText = (TextView) view.findViewById(R.id.gps_order_text_number);
            companyText = (TextView) view.findViewById(R.id.gps_order_text_company);
            memoText = (TextView) view.findViewById(R.id.gps_order_text_memo);
            timeText = (TextView) view.findViewById(R.id.gps_order_text_time);
        }
    }
}
