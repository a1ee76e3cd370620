/*
 * Binder interface with two callbacks, each receiving a Bundle.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

public interface IRemoteCallback extends IInterface {
    void onResult(Bundle bundle);

    void onError(Bundle bundle);
}
