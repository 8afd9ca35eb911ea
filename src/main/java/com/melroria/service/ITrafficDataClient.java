/*
 * Binder interface through which a traffic server pushes live, weekly and monthly GPRS and WIFI
 * records to a client. Stub is the receiving side: it decodes each transaction code into a call on
 * the implementation. Proxy is the sending side: it writes the descriptor token, then a presence
 * int and the parcelled RecordItem, and blocks on transact. Both sides must agree on the
 * descriptor, the transaction codes and this argument layout.
 */
package com.melroria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melroria.model.RecordItem;

public interface ITrafficDataClient extends IInterface {
	public static abstract class Stub
			extends Binder
			implements ITrafficDataClient {

		/**
		 * Registering the descriptor lets asInterface in the same process find this object and
		 * skip marshaling.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when the binder lives in this process and implements the
		 * interface; otherwise it wraps the binder in a Proxy. A null binder yields null.
		 */
		public static ITrafficDataClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null
					&& iin instanceof ITrafficDataClient) {
				return (ITrafficDataClient) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				// Answers the framework's descriptor query, which is how the remote side
				// identifies the interface.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setGPRSData: {
					// Checks the token that the Proxy wrote with writeInterfaceToken, so a parcel
					// meant for another interface is rejected.
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					// A 1 means a RecordItem follows and is read through its CREATOR; a 0 means
					// the caller passed null.
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setGPRSData(_arg0);
					// Writing no exception lets the caller's readException return normally after
					// the call.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setWIFIData: {
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setWIFIData(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setMonthGPRSData: {
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setMonthGPRSData(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setMonthWIFIData: {
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setMonthWIFIData(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setWeekGPRSData: {
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setWeekGPRSData(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setWeekWIFIData: {
					data.enforceInterface(DESCRIPTOR);
					RecordItem _arg0;
					if (0 != data.readInt()) {
						_arg0 = RecordItem.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setWeekWIFIData(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Sends each call over the binder; the same layout is repeated in every method.
		 */
		private static class Proxy implements ITrafficDataClient {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void setGPRSData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must come first, because onTransact calls enforceInterface before
					// reading the argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flag 0 makes the call synchronous: the thread waits until the remote
					// onTransact has finished and replied.
					mRemote.transact(Stub.TRANSACTION_setGPRSData, _data, _reply, 0);
					// Rethrows on this side any exception that the remote side wrote into the
					// reply.
					_reply.readException();
				} finally {
					// Both parcels come from the shared pool and go back in finally, even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setWIFIData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setWIFIData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setMonthGPRSData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setMonthGPRSData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setMonthWIFIData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setMonthWIFIData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setWeekGPRSData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setWeekGPRSData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setWeekWIFIData(RecordItem recordItem) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((recordItem != null)) {
						_data.writeInt(1);
						recordItem.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setWeekWIFIData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Must match on both ends; a mismatch fails enforceInterface and makes queryLocalInterface
		 * return nothing.
		 */
		private static final String DESCRIPTOR = "com.melroria.service.ITrafficDataClient";
		/**
		 * Codes are positions counted from FIRST_CALL_TRANSACTION, so reordering them changes
		 * which method a remote caller reaches.
		 */
		static final int TRANSACTION_setGPRSData = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setWIFIData = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setMonthGPRSData = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setMonthWIFIData = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setWeekGPRSData = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setWeekWIFIData = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	/**
	 * The server-side implementation receives a null record when the sender passed null.
	 */
	void setGPRSData(RecordItem recordItem) throws RemoteException;

	void setWIFIData(RecordItem recordItem) throws RemoteException;

	void setMonthGPRSData(RecordItem recordItem) throws RemoteException;

	void setMonthWIFIData(RecordItem recordItem) throws RemoteException;

	void setWeekGPRSData(RecordItem recordItem) throws RemoteException;

	void setWeekWIFIData(RecordItem recordItem) throws RemoteException;
}
