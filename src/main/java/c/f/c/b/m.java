package c.f.c.b;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Read-only collection. Iteration goes through n_3(), whose iterator cannot remove.
 */
public abstract class m<E> extends AbstractCollection<E> {
   public abstract z<E> n_3();

   @Override
   public Iterator<E> iterator() {
      // Every for-each over this collection, i() included, goes through n_3().
      return n_3();
   }

   /**
    * True when the collection is a view over part of a larger one.
    */
   public boolean m() {
      // The base collection stands alone; a view subclass must override this.
      return false;
   }

   /**
    * Copies the elements into dst from offset on and returns the offset after the last one.
    */
   public int i(Object[] dst, int offset) {
      // dst must have room for offset + size() slots, or it throws partway with some elements
      // already written.
      for (E element : this) {
         dst[offset++] = element;
      }
      // Offset 1 with two elements returns 3, as CollectionsTest expects.
      return offset;
   }
}
