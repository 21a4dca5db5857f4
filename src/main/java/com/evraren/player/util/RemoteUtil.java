/*
 * Keeps the list of shared network devices reported by a RemoteMachine and passes its events on to
 * one registered listener. toConstruct must run first, since the other methods use the module and
 * list it creates; toDestroy tears both down.
 */
package com.evraren.player.util;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import jcifstv.RemoteFile;
import jcifstv.RemoteMachine;
import jcifstv.RemoteMachineListener;

/***********************************************************
 * 文件: RemoteUtil.java
 * 说明: RemoteUtil.java
 * 功能: 共享设备
 **********************************************************/
public class RemoteUtil {
	
	
	public interface IDeviceListener{
		public void onDeviceRefresh(String device ,boolean add);
		public void onDeviceScanOver();
	}
	
	/**
	 * Created by toConstruct and released by toDestroy; listDir and startScan call it directly.
	 */
	public static RemoteMachine mModule=null;
	/**
	 * Device names reported by the module, each kept once.
	 */
	static Vector<String>devices;
	static IDeviceListener mDeviceListener;
	
	public static Vector<String> getDevices(){
		return devices;
	}
	
	public static int getDeviceCount(){
		return devices.size();
	}
	
	public static void toDestroy(){
		if(mModule!=null){
			mModule.DestroyRemoteMachine();
			mModule=null;
		}
		// Afterwards the list is null: getDevices returns null and getIndex returns -1 until
		// toConstruct runs again.
		devices.clear();
		devices=null;
	}
	
	public static int getIndex(String ip){
		return devices!=null?devices.indexOf(ip):-1;
	}
	
	public static void toConstruct(Context context){
		devices=new Vector<String>();
		mModule=new RemoteMachine(context, new RemoteMachineListener() {
			@Override
			public void deviceRemoved(String device) {
				devices.remove(device);
				if(mDeviceListener!=null)
					mDeviceListener.onDeviceRefresh(device, false);
			}
			
			@Override
			public void deviceAdded(String device) {
				L.i("deviceAdded remote:" + device);
				// A device reported twice is stored once, but the listener is told each time.
				if(!devices.contains(device))
					devices.add(device);
				if(mDeviceListener!=null)
					mDeviceListener.onDeviceRefresh(device, true);
			}
			
			@Override
			public void ErrorMessage(String device) {
			}

			@Override
			public void deviceScanOver() {
				Log.v("RemoteUtil", "deviceScanOver !!");
				if(mDeviceListener != null)
					mDeviceListener.onDeviceScanOver();
			}
		});
	}
	
	public static void registerDevicesListener(IDeviceListener listener){
		mDeviceListener=listener;
	}
	
	/**
	 * Lists the shared root entries of the device at this address.
	 */
	public static RemoteFile[] listDir(String ip){
		return mModule.getRootFilesMachine(ip);
	}
	
	public static RemoteFile[] listDir(RemoteFile rf){
		return mModule.listFilesMachine(rf);
	}
	
	public static void startScan() {
		mModule.startHandScan();
	}
}
