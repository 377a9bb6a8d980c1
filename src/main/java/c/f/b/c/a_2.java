package c.f.b.c;

/**
 * Index checks and the hash spreading that the read-only collections in c.f.c rely on.
 */
public final class a_2 {
   private a_2() {
   }

   /**
    * Spreads a hash code's bits so that masking with a small power-of-two table length still
    * separates keys whose hash codes differ only in their high bits.
    */
   public static int G(int hashCode) {
      // int multiplication wraps silently and the result may be negative, so index with a mask
      // (hash & (length - 1)), as keysInSlot does with & 7, not with %.
      return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
   }

   /**
    * Returns index when it is a valid element index for a list of this size.
    */
   public static int c(int index, int size) {
      // An empty list (size 0) has no valid index, so c(0, 0) throws, as does c(3, 3).
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("index " + index + " outside [0, " + size + ")");
      }
      // Returning the index lets callers check and use it in one expression, as r.o does.
      return index;
   }

   /**
    * Checks that [start, end) is a range within a list of this size.
    */
   public static void h(int start, int end, int size) {
      // Both start == end (an empty range) and end == size are allowed: h(2, 2, 3) and h(0, 3, 3)
      // pass, h(2, 4, 3) throws.
      if (start < 0 || end < start || end > size) {
         // The closing "]" is deliberate: size itself is a valid end.
         throw new IndexOutOfBoundsException("range [" + start + ", " + end + ") outside [0, " + size + "]");
      }
   }
}
