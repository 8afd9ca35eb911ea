/*
 * Binder contract for the traffic service. A client calls Proxy, which writes the arguments into a
 * Parcel and sends them with a transaction code. The service's Stub reads them back in the same
 * order, runs its own implementation and writes the result, and asInterface picks between the two.
 * Both sides must agree on the descriptor, the codes and the order of every read and write, or the
 * data is misread.
 */
package com.melroria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melroria.model.RecordItem;

import java.util.List;

/**
 * Binder interface of TrafficDataServer. Its class name is also the action a bind must carry.
 */
public interface ITrafficDataServer extends IInterface {
	/**
	 * Subclassed by the service, which implements the six methods. attachInterface in the
	 * constructor lets queryLocalInterface find the object within its own process.
	 */
	public static abstract class Stub
			extends Binder
			implements ITrafficDataServer {

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the service's own process the local object is returned and calls run directly, with
		 * no parcelling. From another process the binder is wrapped in a Proxy. A null binder
		 * gives null.
		 */
		public static ITrafficDataServer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null
					&& iin instanceof ITrafficDataServer) {
				return (ITrafficDataServer) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case first checks the interface token the proxy wrote. A mismatched token makes
			// enforceInterface throw SecurityException before any argument is read.
			switch (code) {
				case INTERFACE_TRANSACTION:
				{
					// Answers the standard descriptor query, with no token check.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					// A null binder from the client becomes a null callback here, which
					// registerCallback receives as it is.
					this.registerCallback(ITrafficDataClient.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					this.unregisterCallback(ITrafficDataClient.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getTrafficDatasByMonthAndType: {
					data.enforceInterface(DESCRIPTOR);
					// Read in the order the proxy writes them: table name, then type.
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					List<RecordItem> _result = this.getTrafficDatasByMonthAndType(_arg0, _arg1);
					reply.writeNoException();
					// writeTypedList writes the size first, and -1 for a null list, which the
					// proxy turns back into null.
					reply.writeTypedList(_result);
					return true;
				}
				case TRANSACTION_getTrafficDatasAllTable: {
					data.enforceInterface(DESCRIPTOR);
					List<String> _result = this.getTrafficDatasAllTable();
					reply.writeNoException();
					reply.writeStringList(_result);
					return true;
				}
				case TRANSACTION_clearTrafficData: {
					data.enforceInterface(DESCRIPTOR);
					this.clearTrafficData(data.readLong());
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getMonthGPRSData: {
					data.enforceInterface(DESCRIPTOR);
					long _result = this.getMonthGPRSData();
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
			}
			// Unknown codes go to Binder, which handles its own system codes and returns false for
			// the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITrafficDataServer {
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

			public void registerCallback(ITrafficDataClient client) throws RemoteException {
				callWithClient(Stub.TRANSACTION_registerCallback, client);
			}

			public void unregisterCallback(ITrafficDataClient client) throws RemoteException {
				callWithClient(Stub.TRANSACTION_unregisterCallback, client);
			}

			/**
			 * Shared by register and unregister, which differ only in the code. A null client is
			 * sent as a null binder.
			 */
			private void callWithClient(int code, ITrafficDataClient client) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(client != null ? client.asBinder() : null);
					// Two-way call: the thread waits here for the service, so a call on the main
					// thread stalls it for as long as the service works.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows an exception the service side wrote in place of the no-exception
					// marker; otherwise reading goes on past the marker.
					_reply.readException();
				} finally {
					// Parcels come from a shared pool and go back in finally, even when transact
					// throws. A return value is read from the reply before this runs.
					_reply.recycle();
					_data.recycle();
				}
			}

			public List<RecordItem> getTrafficDatasByMonthAndType(String tableName, int type)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tableName);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_getTrafficDatasByMonthAndType, _data, _reply, 0);
					_reply.readException();
					// Rebuilds each item through RecordItem.CREATOR, and gives null when the
					// service returned a null list.
					return _reply.createTypedArrayList(RecordItem.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public List<String> getTrafficDatasAllTable() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTrafficDatasAllTable, _data, _reply, 0);
					_reply.readException();
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void clearTrafficData(long dateTime) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(dateTime);
					mRemote.transact(Stub.TRANSACTION_clearTrafficData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public long getMonthGPRSData() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMonthGPRSData, _data, _reply, 0);
					_reply.readException();
					return _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.melroria.service.ITrafficDataServer";
		/**
		 * Codes run one after another from FIRST_CALL_TRANSACTION. Renumbering breaks clients
		 * built with the old numbers, so a new method takes the next free code.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getTrafficDatasByMonthAndType = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getTrafficDatasAllTable = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_clearTrafficData = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getMonthGPRSData = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	void registerCallback(ITrafficDataClient client) throws RemoteException;

	void unregisterCallback(ITrafficDataClient client) throws RemoteException;

	List<RecordItem> getTrafficDatasByMonthAndType(String tableName, int type) throws RemoteException;

	List<String> getTrafficDatasAllTable() throws RemoteException;

	void clearTrafficData(long dateTime) throws RemoteException;

	long getMonthGPRSData() throws RemoteException;
}
