/*
 * Builds a list iterator from get and size alone. A cursor sits between elements: next reads at
 * the cursor and then advances, and previous steps back and then reads.
 */
package c.f.c.b;

import java.util.NoSuchElementException;

/**
 * Read-only list: subclasses give get and size, and iteration walks the indexes.
 */
public abstract class n<E> extends m<E> {
   public abstract E get(int index);

   @Override
   public z<E> n_3() {
      return listIterator();
   }

   public z<E> listIterator() {
      return new z<E>() {
         private int cursor;

         @Override
         public boolean hasNext() {
            // Calls size() on every check, so the iterator always sees the current size.
            return cursor < size();
         }

         @Override
         public E next() {
            if (!hasNext()) {
               throw new NoSuchElementException();
            }
            return get(cursor++);
         }

         @Override
         public boolean hasPrevious() {
            return cursor > 0;
         }

         @Override
         public E previous() {
            if (!hasPrevious()) {
               throw new NoSuchElementException();
            }
            // Decrements before reading. With the cursor at 2, previous reads index 1 and leaves
            // the cursor at 1, so nextIndex stays one above previousIndex.
            return get(--cursor);
         }

         @Override
         public int nextIndex() {
            return cursor;
         }

         @Override
         public int previousIndex() {
            return cursor - 1;
         }
      };
   }
}
