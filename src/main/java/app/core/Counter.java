/*
 * Mutable holder of three int fields, all set to zero by the constructor.
 */
package app.core;

public final class Counter {

    public int count;
    public int limit;
    public int step;

    public Counter() {
       this.count = 0;
       this.step = 0;
       this.limit = 0;
    }
}
