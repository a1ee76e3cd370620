/*
 * Abstract Service base holding a constant defaultStartFlags, fixed at zero.
 */
package app.core;

import android.app.Service;

public abstract class BaseService extends Service {
	static {
		defaultStartFlags = 0;
	}
   public static final int defaultStartFlags;
}
