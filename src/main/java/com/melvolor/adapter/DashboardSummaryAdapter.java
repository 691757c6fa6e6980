/*
 * Feeds a list with one row per dashboard summary, copied from the caller's list when the adapter
 * is built. getView inflates item_dashboard only when no recycled row is given, keeps its four
 * TextViews in a ViewHolder stored as the row's tag, and applies the VarelaRound typeface to that
 * new row once. Each call then fills the date, trip count, earnings and rating for the position.
 * The date text is a one-day label or a week range, depending on the format string passed to the
 * constructor.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.model.DashboardSummaryModel;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.DateUtils;

import java.util.ArrayList;

public class DashboardSummaryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<DashboardSummaryModel> summaryList = new ArrayList<DashboardSummaryModel>();
    private LayoutInflater mLayoutInflater;
    private Typeface typeFaceVarelaRound;
    /**
     * Date pattern supplied by the caller. The weekly pattern "MMMM dst, yyyy" switches getView to
     * a range label; any other pattern is handed to DateUtils unchanged.
     */
    private String dateFormat;

    public DashboardSummaryAdapter(Activity activity, ArrayList<DashboardSummaryModel> summaryList, String mDateFormat) {
        this.activity = activity;
        // Taking the inflater from the activity ties row inflation to the activity's theme and
        // context.
        this.mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.summaryList.addAll(summaryList);
        this.dateFormat = mDateFormat;
        // The cast requires the activity to be a SlidingFragmentActivity; any other Activity
        // throws ClassCastException here, before the adapter can be used.
        typeFaceVarelaRound = ((SlidingFragmentActivity) activity)
                .createTypeFace("VarelaRound-Regular.ttf");
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public DashboardSummaryModel getItem(int position) {
        return summaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a row only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout params of item_dashboard are not
            // resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_dashboard, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDateTime = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.txtTripCountValue = (TextView) convertView.findViewById(R.id.txt_trip_count_value);
            viewHolder.txtEarnings = (TextView) convertView.findViewById(R.id.txt_earnings);
            viewHolder.txtAverageRating = (TextView) convertView.findViewById(R.id.txt_average_rating);
            convertView.setTag(viewHolder);
            // The custom face is set only on freshly inflated rows; recycled rows already carry it
            // from their first inflation.
            setAllTypeface(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Weekly summaries show a range from the start date to six days later
        if (dateFormat.trim().equalsIgnoreCase("MMMM dst, yyyy"))

            viewHolder.txtDateTime.setText(DateUtils.getWeekFormattedDate(summaryList.get(position).getDate(), true) + " "
                    + activity.getResources().getString(R.string.msg_to) + " "
                    + DateUtils.getWeekFormattedDate(summaryList.get(position).getDate() + 518400000L, false));
        else
            viewHolder.txtDateTime.setText(DateUtils.getDateStringFromLong(summaryList.get(position).getDate(), dateFormat));

        // Earnings and average rating go through the same two-place formatter, so both columns
        // share one numeric style.
        viewHolder.txtEarnings.setText(CommonUtils.formatFigureToTwoPlaces(summaryList.get(position).getTotalEarning()));

        viewHolder.txtAverageRating.setText(CommonUtils.formatFigureToTwoPlaces(summaryList.get(position).getAvgRating()));

        viewHolder.txtTripCountValue.setText("" + summaryList.get(position).getTripCount());

        // Bold is layered on each view's current typeface, so the VarelaRound face set at
        // inflation is kept and shown in its bold style.
        viewHolder.txtEarnings.setTypeface(viewHolder.txtEarnings.getTypeface(), Typeface.BOLD);
        viewHolder.txtAverageRating.setTypeface(viewHolder.txtAverageRating.getTypeface(), Typeface.BOLD);
        viewHolder.txtDateTime.setTypeface(viewHolder.txtDateTime.getTypeface(), Typeface.BOLD);
        viewHolder.txtTripCountValue.setTypeface(viewHolder.txtTripCountValue.getTypeface(), Typeface.BOLD);


        return convertView;
    }

    /**
     * Walks the view tree depth first: a ViewGroup with children is recursed into, and each leaf
     * TextView, including subclasses such as Button, gets the VarelaRound face.
     */
    private void setAllTypeface(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceVarelaRound);
        }

    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
     */
    private static class ViewHolder {
        private TextView txtDateTime;
        private TextView txtEarnings;
        private TextView txtAverageRating;
        private TextView txtTripCountValue;

    }
}
