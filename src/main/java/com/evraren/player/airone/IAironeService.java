package com.evraren.player.airone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of AironeService (it runs in the ":airone" process): AirPlay/DLNA discovery and
 * control of a DLNA renderer. Written out by hand the way the aidl tool would make it: Stub is the
 * service's Binder, Stub.asInterface gives the caller a proxy across processes.
 */
public interface IAironeService extends IInterface {
	void start() throws RemoteException;

	void stop() throws RemoteException;

	boolean isStarted() throws RemoteException;

	void reSearchDevs() throws RemoteException;

	int dlna_start(String uuid, double start_per) throws RemoteException;

	int dlna_open(String uuid, String file, String title, String icon, int pos) throws RemoteException;

	int dlna_pause(String uuid) throws RemoteException;

	int dlna_resume(String uuid) throws RemoteException;

	int dlna_seek(String uuid, int time_ms) throws RemoteException;

	int dlna_stop(String uuid) throws RemoteException;

	int dlna_set_volume(String uuid, int vol) throws RemoteException;

	int dlna_get_play_state(String uuid) throws RemoteException;

	int dlna_get_play_volume(String uuid) throws RemoteException;

	int dlna_get_duration(String uuid) throws RemoteException;

	int dlna_get_play_curtime(String uuid) throws RemoteException;

	boolean loginTvDevice(String devuuid, String sid, String nickname, String otherinfo) throws RemoteException;

	String getDeviceManufactur(String devuuid) throws RemoteException;

	public static abstract class Stub extends Binder implements IAironeService {
		private static final String DESCRIPTOR = "com.evraren.player.airone.IAironeService";
		static final int T_START = IBinder.FIRST_CALL_TRANSACTION, T_STOP = T_START + 1, T_IS_STARTED = T_START + 2,
				T_RESEARCH = T_START + 3, T_DLNA_START = T_START + 4, T_OPEN = T_START + 5, T_PAUSE = T_START + 6,
				T_RESUME = T_START + 7, T_SEEK = T_START + 8, T_DSTOP = T_START + 9, T_SET_VOLUME = T_START + 10,
				T_STATE = T_START + 11, T_VOLUME = T_START + 12, T_DURATION = T_START + 13, T_CURTIME = T_START + 14,
				T_LOGIN = T_START + 15, T_MANUFACTUR = T_START + 16;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAironeService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAironeService)
				return (IAironeService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < T_START || code > T_MANUFACTUR)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case T_START:
				start();
				reply.writeNoException();
				return true;
			case T_STOP:
				stop();
				reply.writeNoException();
				return true;
			case T_IS_STARTED:
				boolean started = isStarted();
				reply.writeNoException();
				reply.writeInt(started ? 1 : 0);
				return true;
			case T_RESEARCH:
				reSearchDevs();
				reply.writeNoException();
				return true;
			case T_LOGIN: {
				boolean r = loginTvDevice(data.readString(), data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(r ? 1 : 0);
				return true;
			}
			case T_MANUFACTUR: {
				String r = getDeviceManufactur(data.readString());
				reply.writeNoException();
				reply.writeString(r);
				return true;
			}
			}
			String uuid = data.readString();
			int r;
			switch (code) {
			case T_DLNA_START:
				r = dlna_start(uuid, data.readDouble());
				break;
			case T_OPEN:
				r = dlna_open(uuid, data.readString(), data.readString(), data.readString(), data.readInt());
				break;
			case T_PAUSE:
				r = dlna_pause(uuid);
				break;
			case T_RESUME:
				r = dlna_resume(uuid);
				break;
			case T_SEEK:
				r = dlna_seek(uuid, data.readInt());
				break;
			case T_DSTOP:
				r = dlna_stop(uuid);
				break;
			case T_SET_VOLUME:
				r = dlna_set_volume(uuid, data.readInt());
				break;
			case T_STATE:
				r = dlna_get_play_state(uuid);
				break;
			case T_VOLUME:
				r = dlna_get_play_volume(uuid);
				break;
			case T_DURATION:
				r = dlna_get_duration(uuid);
				break;
			default:
				r = dlna_get_play_curtime(uuid);
				break;
			}
			reply.writeNoException();
			reply.writeInt(r);
			return true;
		}

		private static class Proxy implements IAironeService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends code with the arguments; the reply is left to read, or null for none. */
			private Parcel call(int code, Object... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (Object a : args) {
						if (a instanceof Integer)
							data.writeInt((Integer) a);
						else if (a instanceof Double)
							data.writeDouble((Double) a);
						else
							data.writeString((String) a);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private int callInt(int code, Object... args) throws RemoteException {
				Parcel reply = call(code, args);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			public void start() throws RemoteException {
				call(T_START).recycle();
			}

			public void stop() throws RemoteException {
				call(T_STOP).recycle();
			}

			public boolean isStarted() throws RemoteException {
				return callInt(T_IS_STARTED) != 0;
			}

			public void reSearchDevs() throws RemoteException {
				call(T_RESEARCH).recycle();
			}

			public int dlna_start(String uuid, double start_per) throws RemoteException {
				return callInt(T_DLNA_START, uuid, start_per);
			}

			public int dlna_open(String uuid, String file, String title, String icon, int pos) throws RemoteException {
				return callInt(T_OPEN, uuid, file, title, icon, pos);
			}

			public int dlna_pause(String uuid) throws RemoteException {
				return callInt(T_PAUSE, uuid);
			}

			public int dlna_resume(String uuid) throws RemoteException {
				return callInt(T_RESUME, uuid);
			}

			public int dlna_seek(String uuid, int time_ms) throws RemoteException {
				return callInt(T_SEEK, uuid, time_ms);
			}

			public int dlna_stop(String uuid) throws RemoteException {
				return callInt(T_DSTOP, uuid);
			}

			public int dlna_set_volume(String uuid, int vol) throws RemoteException {
				return callInt(T_SET_VOLUME, uuid, vol);
			}

			public int dlna_get_play_state(String uuid) throws RemoteException {
				return callInt(T_STATE, uuid);
			}

			public int dlna_get_play_volume(String uuid) throws RemoteException {
				return callInt(T_VOLUME, uuid);
			}

			public int dlna_get_duration(String uuid) throws RemoteException {
				return callInt(T_DURATION, uuid);
			}

			public int dlna_get_play_curtime(String uuid) throws RemoteException {
				return callInt(T_CURTIME, uuid);
			}

			public boolean loginTvDevice(String devuuid, String sid, String nickname, String otherinfo)
					throws RemoteException {
				return callInt(T_LOGIN, devuuid, sid, nickname, otherinfo) != 0;
			}

			public String getDeviceManufactur(String devuuid) throws RemoteException {
				Parcel reply = call(T_MANUFACTUR, devuuid);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
