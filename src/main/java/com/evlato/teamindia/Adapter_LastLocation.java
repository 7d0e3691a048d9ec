/*
 * Turns a list of Result records into list rows showing each record's display name, a vehicle icon
 * colored by status, and the time of its last location. getView reads everything from the dataList
 * given to the constructor, so that list must be non-null and must be the same list the host list
 * view indexes into. The icon is picked in two steps: the vehicle type code chooses an icon
 * family, and the last location's status chooses the color within it.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.utills.Constants;

import java.util.ArrayList;

public class Adapter_LastLocation extends BaseAdapter{

	private Context context = null;
	/**
	 * Scratch value overwritten on every getView call; it carries nothing between rows and is read
	 * only in the call that set it.
	 */
	private int m_vehicle_type;
	/**
	 * Held by reference, not copied, so the caller and this adapter share one list, which
	 * getCount, getItem and getView all index into.
	 */
	private ArrayList<Result> dataList = null;
	/**
	 * Neither argument is null-checked; context is used for inflation in every getView call.
	 */
	public Adapter_LastLocation(Context context,ArrayList<Result> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Result getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The id is just the position passed in, so an item's id changes if the list is reordered.
	 */
	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// Both branches inflate a new row, so a recycled rowView is never reused. Fields that
		// nothing below sets keep the layout's defaults rather than an earlier row's values.
		if(rowView == null)
		{
			LayoutInflater inflater=LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.listitem_lastlocation, null);
		}
		else
		{
			LayoutInflater inflater=LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.listitem_lastlocation, null);
		}
		TextView deviceName = (TextView)rowView.findViewById(R.id.device_name);
		ImageView vehicleImage = (ImageView) rowView.findViewById(R.id.vehicleimage);
		TextView dateTime = (TextView) rowView.findViewById(R.id.dateView);

		deviceName.setText(dataList.get(position).getDisplayName());
		// Stores the Result itself as the tag, so a click handler can get the record back from the
		// row view.
		rowView.setTag(dataList.get(position));

		m_vehicle_type = dataList.get(position).getVehicletype();

		// A record without a last location returns here with only its name filled; the icon and
		// date keep what the layout defines.
		if(dataList.get(position).getLastLocation() == null){
			return rowView;
		}
		// Type codes 1, 2, 4, 5, 8 and 9 each pick their own drawable family, and any other code,
		// including 6, 7 and 10, falls through to the car set. Within a family, IN_MOTION gives
		// green, IDLING yellow, STOP red and NOTWORKING blue, and a status matching none of these
		// sets no image. Example: type 2 with status STOP shows red_truck4.
		if(m_vehicle_type==1){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.green_bus4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.yellow_bus4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.red_bus4);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.blue_bus4);
			}

		}else if(m_vehicle_type==2){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.green_truck4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.yellow_truck4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.red_truck4);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.blue_truck4);
			}

		}
		
		else if(m_vehicle_type==4){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.green_byke4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.yellow_byke4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.red_byke4);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.blue_byke4);
			}

		}
		else if(m_vehicle_type==5){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.greenbigman);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.yellowbigman);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.redbigman);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.bluebigman);
			}
		}
		else if(m_vehicle_type==8){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.jcb_green);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.jcb_yellow);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.jcb_red);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.jcb_blue);
			}
		}
		
		else if(m_vehicle_type==9){
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.ambul_green);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.ambul_yellow);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.ambul_red);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.ambul_blue);
			} 
	
		}
		else{
			if(dataList.get(position).getLastLocation().getStatus()==Constants.IN_MOTION){
				vehicleImage.setImageResource(R.drawable.green_car4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.IDLING){
				vehicleImage.setImageResource(R.drawable.yellow_car4);
			}
			else if(dataList.get(position).getLastLocation().getStatus()==Constants.STOP){
				vehicleImage.setImageResource(R.drawable.red_car4);
			}else if(dataList.get(position).getLastLocation().getStatus()==Constants.NOTWORKING){
				vehicleImage.setImageResource(R.drawable.blue_car4);
			} 
		}


		// The null case has already returned, so this check passes on every path that reaches it
		// and the date text is always set here.
		if(dataList.get(position).getLastLocation() != null){
			dateTime.setText(dataList.get(position).getLastLocation().getDateTime());	
		}
		return rowView;
	}

}
