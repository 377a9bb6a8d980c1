/*
 * Compares Comparable values through their own compareTo. A null on either side throws
 * NullPointerException before compareTo runs.
 */
package c.f.c.b;

import java.io.Serializable;
import java.util.Objects;

/**
 * Natural ordering of Comparable values; c_4 is its one instance.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class t extends u<Comparable> implements Serializable {
   public static final t c_4 = new t();

   @Override
   public int compare(Comparable left, Comparable right) {
      Objects.requireNonNull(left);
      Objects.requireNonNull(right);
      return left.compareTo(right);
   }

   @Override
   public String toString() {
      return "Ordering.natural()";
   }
}
