/*
 * Renders each OrderItem as a row of an order list. A row shows order number, purpose, method,
 * price and order time, plus the expiry time and validity in days for successful orders only.
 * getView reuses a recycled row when one is passed in and fills it from the item. Times are
 * formatted through getTime, which pads fields with formatNumber.
 */
package com.caltevik.online.edu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltevik.online.edu.model.OrderItem;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderAdapter extends ArrayAdapter<OrderItem> {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed by Calendar.AM_PM, which is 0 for AM and 1 for PM.
     */
    String[] am_pm = {"AM", "PM"};

    public OrderAdapter(Context context, ArrayList<OrderItem> orderItemList) {
        super(context, 0, orderItemList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OrderItem orderItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order, parent, false);
        }
        TextView orderNumberTV = convertView.findViewById(R.id.orderItemNumberTV);
        TextView orderForTV = convertView.findViewById(R.id.orderItemForTV);
        TextView dateTimeTV = convertView.findViewById(R.id.orderItemDateTimeTV);
        TextView validityTV = convertView.findViewById(R.id.orderItemValidityTV);
        TextView statusTV = convertView.findViewById(R.id.orderItemStatusTV);
        TextView viaTV = convertView.findViewById(R.id.orderItemViaTV);
        TextView priceTV = convertView.findViewById(R.id.orderItemPriceTV);
        LinearLayout validityLayout = convertView.findViewById(R.id.orderItemValidityLL);
        LinearLayout validityDiffLayout = convertView.findViewById(R.id.orderItemValidityDiffLL);
        TextView validityDiffTV = convertView.findViewById(R.id.orderItemValidityDiffTV);
        orderNumberTV.setText(orderItem.getOrderNumber());
        orderForTV.setText(orderItem.getOrderedFor());
        statusTV.setText(orderItem.getStatus());
        viaTV.setText(orderItem.getOrderVia());
        priceTV.setText("\u20b9 " + orderItem.getOrderPrice());
        // One Calendar serves both times. It is set to the order time and formatted, then moved
        // forward by the validity in days and formatted again as the expiry. With validity 30, day
        // 10 of a 31-day month becomes day 9 of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(orderItem.getOrderTime());
        dateTimeTV.setText(getTime(calendar));
        calendar.add(Calendar.DAY_OF_YEAR, (int) orderItem.getOrderValidity());
        validityTV.setText(getTime(calendar));
        validityDiffTV.setText(orderItem.getOrderValidity() + " " + getContext().getString(R.string.validity_time_unit));
        // Only the exact status "Successful" shows the validity rows and colours the status green;
        // any other status hides them and colours it red. Both branches set every view, so a
        // recycled row keeps nothing from its previous item.
        if (orderItem.getStatus().equals("Successful")) {
            statusTV.setTextColor(Color.parseColor("#4CAF50"));
            validityLayout.setVisibility(View.VISIBLE);
            validityDiffLayout.setVisibility(View.VISIBLE);
        } else {
            statusTV.setTextColor(Color.parseColor("#F44336"));
            validityLayout.setVisibility(View.GONE);
            validityDiffLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds text shaped like "DD-Mon-YYYY at hh:mm AM". Calendar.HOUR runs from 0 to 11, so 0 is
     * shown as 12: half past midnight becomes 12:30 AM.
     */
    public String getTime(Calendar calendar) {
        String toReturn = "";
        toReturn += formatNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + months[calendar.get(Calendar.MONTH)] + "-" + calendar.get(Calendar.YEAR);
        toReturn += " at ";
        toReturn += formatNumber(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + formatNumber(calendar.get(Calendar.MINUTE)) + " " + am_pm[calendar.get(Calendar.AM_PM)];
        return toReturn;
    }

    /**
     * Pads to two digits: 7 gives "07", while 12 stays "12".
     */
    public String formatNumber(int number) {
        if(number < 10) return "0" + number;
        return number + "";
    }
}
