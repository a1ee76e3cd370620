/*
 * Base for linked nodes that pack two counters into one volatile int updated atomically: a pointer
 * count in the upper 16 bits and a lower count raised by incrementPointers. A node with a parent
 * whose whole packed value equals getMaxPointers is reclaimable. tryAcquire refuses such a node
 * and otherwise adds one pointer by compare-and-set, retrying on contention. tryRelease removes
 * one pointer and reports whether that made the node reclaimable.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class RefCountedNode extends NodeBase implements Reclaimable {
   public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(
      RefCountedNode.class, "cleanedAndPointers"
   );
   public final long index;
   private volatile int cleanedAndPointers;

   public RefCountedNode(long index, RefCountedNode prev, int pointers) {
      super(prev);
      this.index = index;
      // The pointer count is kept in the upper 16 bits
      this.cleanedAndPointers = pointers << 16;
   }

   public abstract void expandChildren(int slot, SlotContext context);

   public abstract int getMaxPointers();

   @Override
   public final boolean isReclaimable() {
      return cleanedAndPointersUpdater.get(this) == this.getMaxPointers() && this.getParent() != null;
   }

   public final boolean tryAcquire() {
      AtomicIntegerFieldUpdater updater;
      int current;
      do {
         updater = cleanedAndPointersUpdater;
         current = updater.get(this);
         if (current == this.getMaxPointers() && this.getParent() != null) {
            return false;
         }
      } while (!updater.compareAndSet(this, current, current + 65536));

      return true;
   }

   public final boolean tryRelease() {
      return cleanedAndPointersUpdater.addAndGet(this, -65536) == this.getMaxPointers() && this.getParent() != null;
   }

   public final void incrementPointers() {
      // cleanup runs when the packed value, pointer bits included, reaches exactly
      // Limits.slotCount.
      if (cleanedAndPointersUpdater.incrementAndGet(this) == Limits.slotCount) {
         this.cleanup();
      }
   }
}
