package app.core;

/** A future that its owner completes with set, setException or setFuture. */
public final class ResultFuture extends FutureBase {
}
