/*
 * Feeds a ListView with one row per DistanceGetWrapper, showing the vehicle number, the duration
 * text and the distance followed by " kms". The adapter keeps a reference to the caller's list
 * rather than a copy, and both the count and the items are read from that list. A fresh row is
 * built from distance_report_listitem on every getView call, and each row carries its data object
 * as its tag.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlato.teamindia.model.DistanceGetWrapper;

import java.util.ArrayList;

public class DistanceRepAdaptar extends BaseAdapter {

	private Context context = null;
	private ArrayList<DistanceGetWrapper> dataList = null;
	private int m_vehicle_type;

	public DistanceRepAdaptar(Context context,
			ArrayList<DistanceGetWrapper> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public DistanceGetWrapper getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The item id is simply the row position.
		return id;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Both branches inflate a new row, so a recycled convertView passed in by the list is
		// discarded and never refilled.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.distance_report_listitem, null);

		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.distance_report_listitem, null);
		}

		TextView deviceName = (TextView) rowView.findViewById(R.id.veh);
		TextView date = (TextView) rowView.findViewById(R.id.date);
		
		TextView kilo = (TextView) rowView.findViewById(R.id.kmsas);
		
		int distance = dataList.get(position).getDistance();
		
		
		deviceName.setText(dataList.get(position).getVehicleNo());
		date.setText(dataList.get(position).getDuration());
		// A distance of 12 is shown as "12 kms"; the int is concatenated with no unit conversion.
		kilo.setText(distance +" kms");
		

		// The tag lets click handlers get the row's DistanceGetWrapper back from the view alone.
		rowView.setTag(dataList.get(position));
		return rowView;
	}

}
