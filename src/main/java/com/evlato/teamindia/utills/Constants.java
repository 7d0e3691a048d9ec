/*
 * Collects the fixed values shared across the app: service endpoints and SOAP names, vehicle
 * status and request codes, intent extra keys, and table and column names. Changing a value here
 * changes it for every sender and reader at once. Intent keys therefore stay matched between the
 * activity that puts them and the one that reads them.
 */
package com.evlato.teamindia.utills;

public class Constants {

	// ---------------------------------Web service---------------------------------
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String URL = "http://www.vts-host.example/vts/Service.asmx";
	public static final String URL_ADDRESS = "http://www.vts-host.example/vts/AddressService.asmx";

	public static final String LOGIN_METHOD = "LOGIN_METHOD";
	/**
	 * Each ACTION is NAMESPACE followed by its method name, so renaming a method constant also
	 * changes its action.
	 */
	public static final String LOGIN_ACTION = NAMESPACE + LOGIN_METHOD;

	public static final String GET_DEVICE_LIST = "GET_DEVICE_LIST";
	public static final String GET_DEVICE_ACTION = NAMESPACE + GET_DEVICE_LIST;

	public static final String REGISTER_METHOD = "REGISTER_METHOD";
	public static final String REGISTER_ACTION = NAMESPACE + REGISTER_METHOD;

	public static final String REQUEST_SERVICE_METHOD = "REQUEST_SERVICE_METHOD";
	public static final String GET_REQUEST_SERVICE_ACTION = NAMESPACE + REQUEST_SERVICE_METHOD;

	public static final String HISTORY_REPLAY_METHOD = "HISTORY_REPLAY_METHOD";
	public static final String HISTORY_REPLAY_ACTION = NAMESPACE + HISTORY_REPLAY_METHOD;

	public static final String DISTANCE_REPORT_METHOD = "DISTANCE_REPORT_METHOD";
	public static final String DISTANCE_REPORT_ACTION = NAMESPACE + DISTANCE_REPORT_METHOD;

	public static final String TRIP_REPORT_METHOD = "TRIP_REPORT_METHOD";
	public static final String TRIP_REPORT_ACTION = NAMESPACE + TRIP_REPORT_METHOD;

	public static final String ADDRESS_NULL_METHOD = "ADDRESS_NULL_METHOD";
	public static final String ADDRESS_NULL_ACTION = NAMESPACE + ADDRESS_NULL_METHOD;

	// String.format(REVERSE_GEOCODE_URL, latitude, longitude)
	public static final String REVERSE_GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true";

	public static final int SERVER_SUCCESS_CODE = 200;
	public static final String SERVER_SUCCESS = "SUCCESS";

	public static final String DEFAULT_APP_VERSION = "7";
	public static final String SENDERID = "123456789012";

	// ---------------------------------Vehicle status---------------------------------
	public static final int IN_MOTION = 1;
	/**
	 * MapView maps codes 1 to 4 onto Motion, Idling, Stop and Not Working, with green, yellow or
	 * red icons. Any other status shows as Not Available.
	 */
	public static final int IDLING = 2;
	public static final int STOP = 3;
	public static final int NOTWORKING = 4;

	// ---------------------------------RequestFor of REQUEST_SERVICE_METHOD---------------------------------
	public static final int IGNITION_STATUS_ON = 1;
	/**
	 * Each feature has separate ON and OFF codes rather than one flag, so turning a feature on or
	 * off sends a different code.
	 */
	public static final int IGNITION_STATUS_OFF = 2;
	public static final int PARKING_STATUS_ON = 3;
	public static final int PARKING_STATUS_OFF = 4;

	// ---------------------------------Intent extras: login -> Fragmentum---------------------------------
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String REGID = "regid";
	public static final String IMEI = "imei";
	public static final String PHONEMODEL = "phonemodel";
	public static final String NAME = "name";
	public static final String PROFILE_PIC = "profile_pic";
	public static final String APPVERSION = "appversion";

	// ---------------------------------Intent extras: vehicle -> MapView / DeviceListDataBase---------------------------------
	public static final String DEVICEID = "deviceid";
	public static final String DISPLAY_NAME = "display_name";
	/**
	 * MapView reads LATITUDE, LONGITUDE, DATETIME, HEADING, SPEED and DISTANCE as string extras
	 * and parses the numeric ones, so senders must put them as strings. STATUS and VEHICLE_TYPE
	 * are read as ints, and TEMPERATURE as a double.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String DATETIME = "datetime";
	public static final String HEADING = "heading";
	public static final String SPEED = "speed";
	public static final String DISTANCE = "distance";
	public static final String IGNITION = "ignition";
	public static final String STATUS = "status";
	public static final String VEHICLE_TYPE = "vehicle_type";
	// used both as intent extras and as LocationDetails column names (DeviceListDataBase): keep the column names
	public static final String ACSTATUS1 = "Acstatus1";
	/**
	 * A TEMPERATURE extra of 3000, or no extra at all, is shown as Not Available by MapView.
	 */
	public static final String TEMPERATURE = "temperature";

	// ---------------------------------Table LocationDetails (PersistenceManager)---------------------------------
	public static final String LocationDetails_Table = "LocationDetails";
	public static final String DeviceId_Column = "DeviceId";
	public static final String DisplayName_Column = "DisplayName";
	public static final String DeviceType_Column = "DeviceType";
	public static final String DateTime_Column = "DateTime";
	public static final String Latitude_Column = "Latitude";
	public static final String Longitude_Column = "Longitude";
	public static final String Heading_Column = "Heading";
	public static final String SpeedKPH_Column = "SpeedKPH";
	public static final String ACStatus_Column = "ACStatus";
	public static final String TotalDistance_Column = "TotalDistance";
	public static final String Ignition_Column = "Ignition";
	public static final String Status_Column = "Status";
	public static final String Address_Column = "Address";
	/**
	 * Vehicle_type has no _Column suffix but is a column name like its neighbours. Its value
	 * differs from the extra key VEHICLE_TYPE.
	 */
	public static final String Vehicle_type = "Vehicle_Type";
	public static final String AcStatus1_Column = "Acstatus1";
	public static final String Temperature_Column = "temperature";

	// ---------------------------------Table GCMDetails (push alerts)---------------------------------
	public static final String GCMDetails_Table = "GCMDetails";
	public static final String Clm_msgtouser = "msgtouser";
	public static final String Clm_contentToUser = "contentToUser";
	public static final String Clm_currenttime = "currenttime";
	public static final String Clm_alertToUser = "alertToUser";
	public static final String Clm_deviceId = "deviceId";
}
