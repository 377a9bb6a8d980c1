/*
 * Presents a range of an int array, from start inclusive to end exclusive, as a List of Integer
 * without copying it. get and set read and write the shared array. Searches scan only the range
 * and return positions relative to start, and subList returns another view over the same array.
 * isEmpty is hard-coded to false and toString reads the first element unconditionally, so empty
 * sub-ranges are handed out as Collections.emptyList instead.
 */
package c.f.c.c;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class a_2 extends AbstractList implements RandomAccess, Serializable {
   public final int[] c_4;
   public final int d, e;

  /**
   * The array is kept by reference, so later writes to it show through this list.
   */
  public a_2(int[] values, int start, int end) {
    this.c_4 = values;
    this.d = start;
    this.e = end;
  }
  @Override
  public boolean isEmpty() {
      return false;
  }
  @Override
  public Object get(int i) {
     c.f.b.c.a_2.c(i, this.size());
     // List index i maps to array index d + i; with d 3, get(0) reads c_4[3].
     return this.c_4[this.d + i];
  }
  @Override
  public boolean contains(Object target) {
      if (target instanceof Integer) {
         int value = (Integer)target;
         for (int i = this.d; i < this.e; ++i) {
            if (this.c_4[i] == value) {
               return true;
            }
         }
      }
      return false;
  }
  @Override
  public int indexOf(Object target) {
      if (target instanceof Integer) {
         int value = (Integer)target;
         for (int i = this.d; i < this.e; ++i) {
            if (this.c_4[i] == value) {
               // Converts an array index back to a list position; a match at array index 5 with d
               // 3 returns 2.
               return i - this.d;
            }
         }
      }
      return -1;
  }
  @Override
  public int lastIndexOf(Object target) {
      if (target instanceof Integer) {
         int value = (Integer)target;
         // Scans backward from the end of the range, so the first hit found is the last match.
         for (int i = this.e - 1; i >= this.d; --i) {
            if (this.c_4[i] == value) {
               return i - this.d;
            }
         }
      }
      return -1;
  }
  @Override
  public Object set(int i, Object element) {
      Integer value = (Integer)element;
      c.f.b.c.a_2.c(i, this.size());
      int[] values = this.c_4;
      i += this.d;
      int oldValue = values[i];
      // A non-Integer element fails at the cast and a null fails here, and in both cases the array
      // is left unchanged.
      Objects.requireNonNull(value);
      values[i] = value;
      return oldValue;
  }
  @Override
  public List<Integer> subList(int fromIndex, int toIndex) {
      c.f.b.c.a_2.h(fromIndex, toIndex, this.size());
      if (fromIndex == toIndex) {
         // An empty range becomes Collections.emptyList, so no a_2 instance is ever created empty.
         return Collections.emptyList();
      } else {
         int i = this.d;
         // Bounds are relative to this view and are shifted by d; with d 2, subList(1, 3) covers
         // array indices 3 up to 5 exclusive.
         return new a_2(this.c_4, fromIndex + i, i + toIndex);
      }
  }
  @Override
  public boolean equals(@NullableDecl Object object) {
      if (object == this) {
         return true;
      } else if (object instanceof a_2) {
         a_2 that = (a_2)object;
         int size = this.size();
         if (that.size() != size) {
            return false;
         } else {
            for(int i = 0; i < size; ++i) {
               // Compares values position by position within each range, so views over different
               // arrays or offsets can still be equal.
               if (this.c_4[this.d + i] != that.c_4[that.d + i]) {
                  return false;
               }
            }
            return true;
         }
      } else {
         // Any other object falls back to AbstractList's element-by-element comparison.
         return super.equals(object);
      }
  }
  @Override
  public int hashCode() {
      int hash = 1;
      for(int i = this.d; i < this.e; ++i) {
         int value = this.c_4[i];
         // Uses the same base-31 formula as List.hashCode, so the result matches other lists
         // holding the same Integers.
         hash = hash * 31 + value;
      }
      return hash;
  }
  @Override
  public String toString() {
      // The initial capacity allows five characters per element.
      StringBuilder builder = new StringBuilder(this.size() * 5);
      builder.append('[').append(this.c_4[this.d]);
      int i = this.d + 1;
      while(i < this.e) {
          builder.append(", ").append(this.c_4[i]);
          ++i;
      }
      return builder.append(']').toString();
  }
  @Override
  public int size() {
    return e - d;
  }
}
