/*
 * Contract for any object that can supply an Android Bundle.
 */
package app.core;

import android.os.Bundle;

public interface BundleProvider {

    Bundle getBundle();
}
