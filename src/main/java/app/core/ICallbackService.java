/*
 * Declares a Binder IInterface with two remote calls, a request and a notification. Each call
 * carries a Bundle and a result callback.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallbackService extends IInterface {

    void sendRequest(String action, Bundle data, RequestResultCallback callback)
            throws RemoteException;

    void sendNotification(String event, Bundle extras, ErrorResultCallback callback)
            throws RemoteException;
}
