/*
 * Wraps the writable database from DatabaseHelper for settings and device records. Settings come
 * back as a Properties backed by the defaults passed in, and only values that differ from a
 * default are stored, so a deleted row falls back to its default. Device updates give a paired
 * device a sequence number from getSequence, and write a full row only when the device is marked
 * dirty, clearing the mark afterwards. The database opens in the constructor and stays open until
 * close.
 */
package cn.drarorix.core.lib.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.drarorix.core.protocol.control.IRCtrlTransDevice;
import cn.drarorix.core.protocol.projection.IP2pTransDevice;

import java.util.Properties;

public class DeviceDBHelper {

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private Context context;
	private Properties defaults;
	
	public DeviceDBHelper(Context context, Properties properties) {
		this.context = context;
		this.databaseHelper = new DatabaseHelper(context, null);
		// Opening here may create or upgrade the database; every later method uses this one
		// handle.
		this.database = databaseHelper.getWritableDatabase();
		this.defaults = properties;
	}

	public void close() {
		this.database.close();
		this.databaseHelper.close();
	}
	
	public Properties getSettings() {
		// Rows are layered over the defaults, so getProperty falls back to a default for any name
		// with no row. Column 0 is name and column 1 is value, following the table's column order.
		Properties properties = new Properties(defaults);
		Cursor cursor = database.query(DatabaseHelper.PROP_TB, null, null, null, null, null, null);
		// On an empty table isAfterLast is true at once, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			properties.setProperty(cursor.getString(0), cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return properties;
	}
	
	public void updateSetting(String key, String val) {
		// Null or default values are deleted instead of stored. Example: with a default of "1" for
		// a key, updateSetting(key, "1") removes its row, and getSettings then returns "1" from
		// the defaults.
		if (null == val || val.equals(defaults.getProperty(key))) {
			database.delete(DatabaseHelper.PROP_TB, "name=?",  new String[]{key});
			return;
		}
		
		ContentValues cv = new ContentValues();
        cv.put("name", key);
        cv.put("value", val);
        // The name key replaces any existing row on conflict, so this insert acts as an update as
        // well.
        database.insert(DatabaseHelper.PROP_TB, null, cv);
	}
	
	public void update(IRCtrlTransDevice device) {
		if (null == device) 
			return;
		// A paired device gets the next sequence only while its own is 0, then keeps it; an
		// unpaired device is reset to 0.
		if (0 != device.getPaired()) {
			if (0 == device.getSequence()) {
				device.setSequence(getSequence());
			}
		} else {
			device.setSequence(0);
		}
		// Only dirty devices are written; the unique deviceAddress makes the insert overwrite any
		// earlier row for the same address.
		if (device.isDirty()) {
			ContentValues cv = new ContentValues();
			cv.put("dSequence", device.getSequence());
			cv.put("deviceAddress", device.getAddress());
			cv.put("deviceName", device.getName());
			cv.put("alias", device.getFriendlyName());
			cv.put("paired", device.getPaired());
			cv.put("version", device.getVersion());
			cv.put("volume", device.getInternalVolume());
			cv.put("brightness", device.getInternalBrightness());
			cv.put("battery", device.getBatteryLevel());
			cv.put("timestamp", device.getTimestamp());
			cv.put("model", device.getModel());
			database.insert(DatabaseHelper.TB_NAME, null, cv);
			device.setDirty(false);
		}
	}
	
	/**
	 * Same steps as the remote-control overload, applied to a P2P device.
	 */
	public void update(IP2pTransDevice device) {
		if (null == device) 
			return;
		if (0 != device.getPaired()) {
			if (0 == device.getSequence()) {
				device.setSequence(getSequence());
			}
		} else {
			device.setSequence(0);
		}
		if (device.isDirty()) {
			ContentValues cv = new ContentValues();
			cv.put("dSequence", device.getSequence());
			cv.put("deviceAddress", device.getAddress());
			cv.put("deviceName", device.getName());
			cv.put("alias", device.getFriendlyName());
			cv.put("paired", device.getPaired());
			cv.put("version", device.getVersion());
			cv.put("volume", device.getInternalVolume());
			cv.put("brightness", device.getInternalBrightness());
			cv.put("battery", device.getBatteryLevel());
			cv.put("timestamp", device.getTimestamp());
			cv.put("model", device.getModel());
			database.insert(DatabaseHelper.TB_NAME, null, cv);
			device.setDirty(false);
		}
	}
	
	public void delete(IRCtrlTransDevice device) {
		// Removes every row whose address matches this device.
		database.delete(DatabaseHelper.TB_NAME, "deviceAddress=?", new String[]{device.getAddress()});
	}
	
	/**
	 * Returns the highest stored sequence plus one. Example: with sequences 0, 3 and 5 stored, the
	 * result is 6.
	 */
	public int getSequence() {
		String sql = "select max(dSequence) from devicesList";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		int sequence = cursor.getInt(0) + 1;
		cursor.close();
		return sequence;
	}
	
	public boolean isExist(String addr){
		Cursor c = database.query(
			DatabaseHelper.TB_NAME, 
			null, 
			"deviceAddress=? ", 
			new String[]{addr}, 
			null, null, null);
		// True when one or more rows match the address.
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}
}
