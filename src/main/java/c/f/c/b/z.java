/*
 * Base class for read-only list iterators. add, set and remove all throw
 * UnsupportedOperationException and are final, so subclasses supply only traversal.
 */
package c.f.c.b;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class z<E> implements ListIterator<E>, Iterator<E> {
   @Override
   @Deprecated
   public final void add(E e) { throw new UnsupportedOperationException(); }
   @Override
   @Deprecated
   public final void set(E e) { throw new UnsupportedOperationException(); }
   @Override
   public final void remove() { throw new UnsupportedOperationException(); }
}
