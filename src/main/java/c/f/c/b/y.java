/*
 * Wraps another ordering and reverses it by swapping the two arguments passed to it. Reversing
 * this wrapper returns the wrapped ordering itself instead of stacking another wrapper.
 */
package c.f.c.b;

import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class y<T> extends u<T> implements Serializable {
   public final u<? super T> c;
   public y(u<? super T> forward) {
      this.c = forward;
   }
   @Override
   @SuppressWarnings({"unchecked", "rawtypes"})
   public <S extends T> u<S> b() {
      return (u)this.c;
   }
   @Override
   public int compare(T a, T b) {
      return this.c.compare(b, a);
   }
   @Override
   public boolean equals(@NullableDecl Object object) {
      if (object == this) {
         return true;
      } else if (object instanceof y) {
         y<?> that = (y)object;
         return this.c.equals(that.c);
      } else {
         return false;
      }
   }
   @Override
   public int hashCode() {
      // Equal wrappers hold equal orderings, so they get the same negated hash, as equals
      // requires.
      return -this.c.hashCode();
   }
   @Override
   public String toString() {
      return this.c + ".reverse()";
   }
}
