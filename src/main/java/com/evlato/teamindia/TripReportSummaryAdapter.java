/*
 * Feeds a list with one row per trip report in the given list, filling each row's text views with
 * start and end times, addresses, distance, moving duration, average speed and a sequence label.
 * The list is read on every call and never copied, so changes to it show once the host refreshes
 * the adapter.
 */
package com.evlato.teamindia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlato.teamindia.model.TripReportModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TripReportSummaryAdapter extends BaseAdapter{

	private Context context;
    private ArrayList<TripReportModel> trips;
 
    public TripReportSummaryAdapter(Context context, ArrayList<TripReportModel> trips){
        this.context = context;
        this.trips = trips;
    }
 
    @Override
    public int getCount() {
        return trips.size();
    }
 
    @Override
    public TripReportModel getItem(int position) {        
        return trips.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an id follows the position rather than the trip when the
        // list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Both branches inflate a fresh row, so a recycled convertView is always discarded and
    	// each call builds new views.
    	if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.triplist, null);
    } else {
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.triplist, null);
    }
        TextView startaddress = (TextView) convertView.findViewById(R.id.address1);
        TextView endaddress = (TextView) convertView.findViewById(R.id.address2);
        TextView trip = (TextView) convertView.findViewById(R.id.viewtrip);
        TextView datestart = (TextView) convertView.findViewById(R.id.datestart);
        TextView enddate = (TextView) convertView.findViewById(R.id.dateend);
        TextView distance = (TextView) convertView.findViewById(R.id.tripsdistance);
        TextView moving = (TextView) convertView.findViewById(R.id.tripMoving);
        TextView avgspeed = (TextView) convertView.findViewById(R.id.averagespeed);
        Calendar calendar = Calendar.getInstance();
		SimpleDateFormat _datFormat = new SimpleDateFormat(
				"HH:mm:ss");
		String _date = trips.get(position).getStarttime();
		// Takes the characters from index 6 up to the first '+' as epoch milliseconds:
		// "/Date(1500000000000+0530)/" yields "1500000000000". A value with no '+' throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String date_ = _date.substring(6, _date.indexOf('+'));
		Long timeInMillis = Long.valueOf(date_);
		// change date from milliseconds to Date format		
		calendar.setTimeInMillis(timeInMillis);
		// The offset after '+' is dropped, so the time shows only its clock part, in the device's
		// default time zone.
		datestart.setText(_datFormat.format(calendar.getTime()));
		String dateend = trips.get(position).getEndtime();
		String dateen1 = dateend.substring(6, dateend.indexOf('+'));
		Long timeInMillis1 = Long.valueOf(dateen1);
		// Reuses the same Calendar for the end time; the start text is already set, so overwriting
		// the Calendar leaves it intact.
		calendar.setTimeInMillis(timeInMillis1);
		enddate.setText(_datFormat.format(calendar.getTime()));
        startaddress.setText(trips.get(position).getStartingAddress());
        endaddress.setText(trips.get(position).getEndAddress());
        distance.setText(trips.get(position).getTripDistance()+" KM");
        moving.setText(trips.get(position).getTripDuration());
        avgspeed.setText(trips.get(position).getAverageSpeed());
        // Labels count from one: position 0 shows "Trip-1".
        trip.setText("Trip-"+(position+1));
        
        return convertView;
    }

}
