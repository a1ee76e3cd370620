package app.core;

import com.google.common.util.concurrent.ListenableFuture;

/** A future that runs listeners when it completes. */
public interface ExecutableFuture extends ListenableFuture<Object> {
}
