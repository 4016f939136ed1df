/*
 * Declares a four-call billing interface over Android Binder and supplies the client side that
 * turns each call into a parcel transaction. asInterface returns the in-process object when the
 * binder lives locally, and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and then its arguments in a fixed order, and calls transact with its own code: 1
 * for isBillingSupported, 2 for getSkuDetails, 3 for getBuyIntent and 4 for getPurchases. It then
 * rethrows any exception the remote side wrote and reads the result. If transact returns false and
 * a default implementation is set, the call goes to that implementation instead.
 */
package billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public abstract static class Stub extends Binder implements IInAppBillingService {
		/**
		 * Cast an IBinder object into an IInAppBillingService interface, generating a proxy if needed.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy, so callers must check the result.
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds an implementation registered in this process under this
			// descriptor, and the instanceof check rejects an object registered under that name
			// with another type.
			IInterface iin = obj.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
			if (iin != null && iin instanceof IInAppBillingService) {
				return (IInAppBillingService)iin;
			}
			// The binder is remote, so every call is marshalled through transact.
			return new Proxy(obj);
		}

		/**
		 * Returns the static fallback that Proxy consults when a transaction is not handled; it is
		 * null unless assigned.
		 */
		public static IInAppBillingService getDefaultImpl() {
			return IInAppBillingService.Stub.Proxy.sDefaultImpl;
		}

		private static class Proxy implements IInAppBillingService {
			public static IInAppBillingService sDefaultImpl;

			/**
			 * Binder that all transactions are sent to; asBinder also returns it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
				// Both parcels come from a pool and are recycled in the finally block, so neither
				// may be used after the method returns.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle result;
				try {
					// Arguments must be written in the order the receiving side reads them;
					// swapping two writes shifts every later value.
					_data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(sku);
					_data.writeString(type);
					_data.writeString(developerPayload);
					// Code 3 selects getBuyIntent on the remote side, and flags 0 make a two-way
					// call that blocks until the reply is filled.
					boolean _status = mRemote.transact(3, _data, _reply, 0);
					// A false status means the code was not handled; the fallback answers instead,
					// and the finally block still recycles both parcels.
					if (!_status && IInAppBillingService.Stub.getDefaultImpl() != null) {
						return IInAppBillingService.Stub.getDefaultImpl().getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
					}
					// Throws here if the remote side reported an exception, before any result
					// bytes are read.
					_reply.readException();
					// The reply carries a presence flag: a nonzero value means a Bundle follows,
					// and zero means the result is null.
					if (0 != _reply.readInt()) {
						result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle result;
				try {
					_data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(type);
					// A null bundle is sent as a 0 flag with no payload, the same encoding the
					// reply uses for a missing result.
					if (skusBundle != null) {
						_data.writeInt(1);
						skusBundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Code 2 selects getSkuDetails.
					boolean _status = mRemote.transact(2, _data, _reply, 0);
					if (!_status && IInAppBillingService.Stub.getDefaultImpl() != null) {
						return IInAppBillingService.Stub.getDefaultImpl().getSkuDetails(apiVersion, packageName, type, skusBundle);
					}
					_reply.readException();
					if (0 != _reply.readInt()) {
						result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int result;
				try {
					_data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(type);
					boolean _status = mRemote.transact(1, _data, _reply, 0);
					if (!_status && IInAppBillingService.Stub.getDefaultImpl() != null) {
						return IInAppBillingService.Stub.getDefaultImpl().isBillingSupported(apiVersion, packageName, type);
					}
					_reply.readException();
					// The int result is read directly, with no presence flag before it.
					result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle result;
				try {
					_data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
					_data.writeInt(apiVersion);
					_data.writeString(packageName);
					_data.writeString(type);
					_data.writeString(continuationToken);
					// Code 4 selects getPurchases; a null continuationToken is written as a null
					// string.
					boolean _status = mRemote.transact(4, _data, _reply, 0);
					if (!_status && IInAppBillingService.Stub.getDefaultImpl() != null) {
						return IInAppBillingService.Stub.getDefaultImpl().getPurchases(apiVersion, packageName, type, continuationToken);
					}
					_reply.readException();
					if (0 != _reply.readInt()) {
						result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
		}
	}
}
