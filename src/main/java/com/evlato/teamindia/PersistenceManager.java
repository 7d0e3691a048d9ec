/*
 * Keeps one SQLite database file, vts11_db, behind a single shared helper instance. onCreate
 * creates a five-column text table named by Constants.GCMDetails_Table and a LocationDetails table
 * whose trigger keeps at most ten rows per device. Callers take a handle from getWriteHandle or
 * getReadHandle and pass it to the insert, query, update and delete helpers. That handle lives in
 * one shared field, so switching modes closes a handle that other callers may still hold.
 */
package com.evlato.teamindia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlato.teamindia.utills.Constants;

public class PersistenceManager extends SQLiteOpenHelper {
	private static PersistenceManager instance = null;

	private PersistenceManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}


	private  SQLiteDatabase db = null;
	private Context context = null;


	/**
	 * The first call creates the helper from the given context; later calls return that same
	 * instance and ignore their argument.
	 */
	public synchronized static PersistenceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PersistenceManager.class) {
				if (instance == null)
					instance = new PersistenceManager(context,"vts11_db", null, 1);

			}
		}
		return instance;
	}


	@Override
	public void onCreate(SQLiteDatabase cdb) 
	{
		// DeviceId and DateTime together form the primary key, so inserting the same pair twice
		// fails; DateTime is stored as text.
		String TABLE_LOCATION_DETAIL = "CREATE TABLE LocationDetails(DeviceId VARCHAR(20),  DisplayName VARCHAR(20), DeviceType VARCHAR(20),DateTime VARCHAR(50),Latitude VARCHAR(20),Longitude VARCHAR(20),Heading VARCHAR(50),SpeedKPH VARCHAR(50),ACStatus VARCHAR(20),TotalDistance VARCHAR(20),Ignition VARCHAR(20),Status VARCHAR(20),Address VARCHAR(32),Vehicle_Type VARCHAR(20), Acstatus1 VARCHAR(20), temperature VARCHAR(20),PRIMARY KEY (DeviceId,DateTime)) ";

		// After each insert, this deletes the device's rows whose DateTime is not among its ten
		// largest by text order; for example, the eleventh row inserted for a device removes its
		// smallest-DateTime row.
		String TABLE_TRIGGER="CREATE TRIGGER t1 after insert on LocationDetails begin " +
				"DELETE FROM LocationDetails WHERE DeviceId=NEW.DeviceId AND DateTime NOT IN " +
				"(SELECT DateTime FROM LocationDetails WHERE DeviceId=NEW.DeviceId ORDER BY DateTime DESC LIMIT 10);" +
				" end;";

		
		cdb.execSQL("CREATE TABLE IF NOT EXISTS " +Constants.GCMDetails_Table +
		"("
		+ Constants.Clm_msgtouser + " TEXT,"+ Constants.Clm_contentToUser + " TEXT,"
		+ Constants.Clm_currenttime + " TEXT,"
		+ Constants.Clm_alertToUser + " TEXT," + Constants.Clm_deviceId + " TEXT"
		+ ")");
		
		cdb.execSQL(TABLE_LOCATION_DETAIL);
		cdb.execSQL(TABLE_TRIGGER);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example on a duplicate
	 * DeviceId and DateTime pair.
	 */
	public long insertValues(SQLiteDatabase db, String tableName,
			String nullColumnHack, ContentValues contentValues) {
		long id = db.insert(tableName, nullColumnHack, contentValues);
		return id;
	}

	public Cursor readValues(SQLiteDatabase db, String tableName,
			String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = db.query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * The cursor is already on its first row when returned; for an empty result moveToFirst fails
	 * and there is no current row.
	 */
	public Cursor readValues(SQLiteDatabase db, String sqlQuery,
			String[] whereArgs) {
		Cursor cursor = db.rawQuery(sqlQuery, whereArgs);
		cursor.moveToFirst();
		return cursor;
	}

	public int deleteValues(SQLiteDatabase db, String tableName,
			String whereClause, String[] whereArgs) {
		int id = db.delete(tableName, whereClause, whereArgs);
		return id;
	}

	/**
	 * Only the address column changes, and only in the LocationDetails row matching both dateTime
	 * and DeviceId; returns the number of rows changed, zero when none match.
	 */
	public int updateValues(SQLiteDatabase db, String tableName, String address, String DeviceId, String dateTime){

		String where="DateTime=? AND DeviceId=?";
		ContentValues cv = new ContentValues();
		cv.put(Constants.Address_Column, address);
		String[] args = {dateTime,DeviceId};

		int id=db.update(Constants.LocationDetails_Table, cv, where, args);
		return id;

	}

	/**
	 * An open handle that is read-only is closed and reopened writable. On SQLiteException the old
	 * field value, possibly null or closed, is returned.
	 */
	public SQLiteDatabase getWriteHandle() {
		try {
			if (db!= null&& db.isOpen()) 
			{
				if (db.isReadOnly()) 
				{
					closeDBHandle();
					db = this.getWritableDatabase();
				}
			} else {
				db = this.getWritableDatabase();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return db;
	}

	public SQLiteDatabase getReadHandle() {

		try {
			if (db != null && db.isOpen()) {
				if (!db.isReadOnly()) {
					closeDBHandle();
					db = this.getReadableDatabase();
				}
			} else {
				db = this.getReadableDatabase();
			}
		}

		catch (SQLiteException e) {

			e.printStackTrace();

		}
		return db;

	}

	/**
	 * Closes the handle shared by every user of this singleton; the get methods detect the closed
	 * handle through isOpen.
	 */
	public void closeDBHandle() {
		try {
			if (db != null && db.isOpen()) {

				db.close();

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
