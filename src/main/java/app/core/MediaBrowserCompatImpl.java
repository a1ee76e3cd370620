/*
 * Wraps an implementation object chosen at construction. The int constructor stores a
 * BrowserImplApi26 on API 26 and above, or a BrowserImplBase below that. Type 2 instead stores a
 * plain Object and creates a main-looper Handler around a MessageDispatcher. The custom-action and
 * menu methods return false or null unconditionally.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MediaBrowserCompatImpl {

    public final Object impl;
    public static MediaBrowserCompatImpl sInstance;

    public MediaBrowserCompatImpl(Object object) {
        impl = object;
    }

    public boolean performCustomAction(int id, int action, Bundle extras) {

        return false;
    }


    public BrowserItem getRootMenu(int id) {

        return null;
    }


    public BrowserItem getChildrenMenu(int uid) {


        return null;
    }

    public MediaBrowserCompatImpl(int type) {
         switch (type) {
             // default is listed first but matches every type except 2.
             default : if (Build.VERSION.SDK_INT >= 26) impl = new BrowserImplApi26(this);
                      else impl = new BrowserImplBase( this );
                      break;

             case 2 : impl = new Object();

                                new Handler(
                                        Looper.getMainLooper(), new MessageDispatcher(
                                        4, this)
                                );
                                break;
        }
      }


}
