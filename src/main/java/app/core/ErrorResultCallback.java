/*
 * After the base onResult runs, reports the bundle to resultListener: an "error.code" of 0 means
 * success with null, while any other value, including -2 when the key is missing, becomes a
 * BleException.
 */
package app.core;

import android.os.Bundle;

public final class ErrorResultCallback extends BundleResultCallback {
   public ErrorResultCallback(RemoteServiceClient client, Logger2 logger, Listener2 resultListener) {
      super(client, logger, resultListener);
   }

   @Override
   public final void onResult(Bundle bundle) {
      super.onResult(bundle);
      int errorCode = bundle.getInt("error.code", -2);
      Listener2 resultListener = this.resultListener;
      if(errorCode != 0) {
         resultListener.onError(new BleException(bundle.getInt("error.code", -2)));
      } else {
         resultListener.onSuccess(null);
      }

   }
}
