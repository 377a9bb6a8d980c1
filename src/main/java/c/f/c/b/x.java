/*
 * A singleton comparator that orders Comparable objects in reverse natural order by calling
 * right.compareTo(left). Identical references return 0 without calling compareTo.
 */
package c.f.c.b;

import java.io.Serializable;
import java.util.Objects;

public final class x extends u implements Serializable {
   public static final x c_4 = new x();
   @Override
   public int compare(Object left, Object right) {
      Comparable rightCast = (Comparable)right;
      Comparable leftCast = (Comparable)left;
      // A null left argument throws NullPointerException before any comparison.
      Objects.requireNonNull(leftCast);
      return leftCast == rightCast ? 0 : rightCast.compareTo(leftCast);
   }
   @Override
   public String toString() {
      return "Ordering.natural().reverse()";
   }
   
   @Override
   public u b() {
      return t.c_4;
   }
}
