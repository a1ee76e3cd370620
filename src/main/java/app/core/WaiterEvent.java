/*
 * Wraps one ChannelWaiter and prints it as "WaiterEB(" plus the waiter's own text and ")".
 */
package app.core;

public final class WaiterEvent {
   public final ChannelWaiter event;

   public WaiterEvent(ChannelWaiter event) {
      this.event = event;
   }

   @Override
   public final String toString() {
      return "WaiterEB(" + this.event + ")";
   }
}
