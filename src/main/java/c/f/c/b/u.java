package c.f.c.b;

import java.util.Comparator;

/**
 * A comparator whose b() gives the reversed ordering.
 */
public abstract class u<T> implements Comparator<T> {
   public <S extends T> u<S> b() {
      // Builds a new y around this comparator on each call; a subclass may override this to return
      // something else.
      return new y<S>(this);
   }
}
