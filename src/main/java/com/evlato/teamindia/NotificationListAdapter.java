/*
 * Adapter that shows each Notification_Model's message and time in a notificaion_list_items row.
 * The constructor reverses the caller's list in place, so the last row read appears at the top. It
 * keeps the list in a static field that every instance shares.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlato.teamindia.model.Notification_Model;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Static, so each new adapter replaces the list that all instances read from.
	 */
	public static ArrayList<Notification_Model> dataList = null;

	public NotificationListAdapter(Context context, ArrayList<Notification_Model> dataList) {
		this.context = context;
		NotificationListAdapter.dataList = dataList;
		// Reverses the same list object the caller passed in, so the caller sees the new order
		// too.
		Collections.reverse(dataList);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Notification_Model getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself is used as the row id.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// A recycled row is reused, and a new one is inflated only when none is offered.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.notificaion_list_items, null);
		}

		TextView deviceName = (TextView) rowView.findViewById(R.id.textView1);
		TextView currenttime = (TextView) rowView.findViewById(R.id.textView2);

		deviceName.setText(dataList.get(position).getMessage());
		System.out.println("dataList.get(position).getMessage()" + dataList.get(position).getMessage());
		currenttime.setText(dataList.get(position).getCurrenttime());

		return rowView;
	}

}
