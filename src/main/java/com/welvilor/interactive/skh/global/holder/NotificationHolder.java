/*
 * Shows one notification row: a bell icon, the URL-decoded message, and a time label worked out
 * from the notification's timestamp. The label is the clock time for a notification from today,
 * "Yesterday" for the previous day, and a day-month-year date otherwise; c1 and c2 hold the two
 * reference days.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.NotificationItem;
import com.welvilor.interactive.skh.global.utils.FontAwesome;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationHolder extends RecyclerViewHolder {
    View view;
    TextView tv_message, tv_date,bellIconTv;
    Calendar c1;
    Calendar c2;
    Context context;
    public NotificationHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        // Today and yesterday are set here and moved to the current day on each bind, so a holder
        // reused after midnight compares against the new day.
        c1 = Calendar.getInstance();
        c2 = Calendar.getInstance();
        c2.add(Calendar.DAY_OF_YEAR, -1);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        bellIconTv = (TextView) view.findViewById(R.id.iv_user_pic);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        this.context = context;
        if (object instanceof NotificationItem) {
            NotificationItem notificationItem = (NotificationItem) object;
             Date d = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
            // Resets c1 to now and c2 to one day earlier. Calendar.add rolls the year back too, so
            // on the first day of a year the yesterday check still matches the last day of the
            // previous year.
            this.c1.setTimeInMillis(System.currentTimeMillis());
            c2.setTimeInMillis(this.c1.getTimeInMillis());
            c2.add(Calendar.DAY_OF_YEAR, -1);
            try {
                d = formatter.parse(notificationItem.getDate());
                Calendar notificationDay = Calendar.getInstance();
                notificationDay.setTime(d);

                // Days are compared by year and day-of-year, so the time of day does not affect
                // which label is chosen.
                if (this.c1.get(Calendar.YEAR) == notificationDay.get(Calendar.YEAR) && this.c1.get(Calendar.DAY_OF_YEAR) == notificationDay.get(Calendar.DAY_OF_YEAR)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm");
                    // Characters 11 to 15 of the timestamp are its HH:mm part; for example "14:05"
                    // is reparsed and formatted as "02:05 PM". The replacements turn a locale's
                    // "a.m."/"p.m." marker into AM/PM.
                    Date date= dateFormat.parse(notificationItem.getDate().substring(11,16));
                    dateFormat = new SimpleDateFormat("hh:mm a");
                    tv_date.setText(dateFormat.format(date).replace("a.m.","AM").replace("p.m.","PM"));
                }
                else if (c2.get(Calendar.YEAR) == notificationDay.get(Calendar.YEAR) && c2.get(Calendar.DAY_OF_YEAR) == notificationDay.get(Calendar.DAY_OF_YEAR)) {
                    tv_date.setText("Yesterday");
                } else {
                    String dateStr = formatter1.format(formatter.parse(notificationItem.getDate()));
                    tv_date.setText(dateStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String message = null;

            try {
                // If decoding throws, message stays null, and that null is what the row receives.
                message = URLDecoder.decode(notificationItem.getMessage(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_message.setText(message);

            FontAwesome.setIcon(context, FontAwesome.FA_BELL, bellIconTv);
        }
    }

}
