package c.f.c.b;

import java.util.Set;

/**
 * Read-only set with a list view of its elements, h(), made by o().
 */
public abstract class r<E> extends m<E> implements Set<E> {
   public n<E> h() {
      return o();
   }

   @SuppressWarnings("unchecked")
   public n<E> o() {
      final Object[] elements = toArray();
      return new n<E>() {
         @Override
         public E get(int index) {
            return (E) elements[c.f.b.c.a_2.c(index, elements.length)];
         }

         @Override
         public int size() {
            return elements.length;
         }
      };
   }
}
