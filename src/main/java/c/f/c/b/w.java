/*
 * Implements a read-only map whose entries sit in one array laid out as key, value, key, value. An
 * int array serves as an open-addressed hash table of key positions. Lookups probe linearly from
 * the masked hash until they reach the matching key or a -1 slot, then return the element just
 * after the key. A single-entry map skips the table and compares against the first pair directly.
 * The entry, key and value views all read the same array in place: c_2 takes every second element
 * from an offset, b_2 wraps it as a key set, and a_2 builds entries on demand.
 */
package c.f.c.b;

import java.util.AbstractMap;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class w<K,V> extends p<K, V> {
   /**
    * Shared empty map with no table and an empty array, so get always returns null for it.
    */
   public static final p<Object,Object> i = new w<Object,Object>((int[])null, new Object[0], 0);
   /**
    * Each slot holds an even index into g, or -1 when empty. The probe masks with length - 1, so
    * the length must be a power of two for every slot to be reachable.
    */
   public final transient int[] f;
   /**
    * Keys sit at even indices, and each key's value sits at the next odd index.
    */
   public final transient Object[] g;
   public final transient int h;
   
   @Override
   @NullableDecl
   public V get(@NullableDecl Object key) {
     int[] hashTable = this.f;
     Object[] alternatingKeysAndValues = this.g;
     int size = this.h;
     Object e = null;
     // A null key skips every branch, so get returns null for it.
     if (key != null)
     if (size == 1) {
        if (alternatingKeysAndValues[0].equals(key)) {
           e = alternatingKeysAndValues[1];
        }
     } else {
        if (hashTable != null) {
           int i = hashTable.length - 1;
           // The key's hashCode passes through G, and the first probe slot is that result ANDed
           // with the mask.
           int h = c.f.b.c.a_2.G(key.hashCode());
           // linear probing; -1 marks an empty slot
           while(true) {
              int index = h & i;
              int slot = hashTable[index];
              if (slot == -1) {
                 break;
              }
              if (alternatingKeysAndValues[slot].equals(key)) {
                 // slot is a key's even index, so slot ^ 1 is the odd index right after it; slot 4
                 // gives the value at 5.
                 e = alternatingKeysAndValues[slot ^ 1];
                 break;
              }
              // Moves to the next slot, and the mask wraps it back to 0 past the end. The loop
              // stops only on a match or a -1, so the table needs at least one empty slot.
              h = index + 1;
           }
        }
     }
     return (V)e;
   }
   @Override
   public boolean d() {
      return false;
   }
   @Override
   public int size() {
      return this.h;
   }

   public w(int[] hashTable, Object[] alternatingKeysAndValues, int size) {
     this.f = hashTable;
     this.g = alternatingKeysAndValues;
     this.h = size;
   }
   
   @Override
   public r<Map.Entry<K,  V>> a() {
      return new a_2<>(this, this.g, 0, this.h);
   }
   @Override
   public r<K> b() {
     // Offset 0 makes the key list read indices 0, 2, 4 and so on.
     return new b_2(this, new c_2(this.g, 0, this.h));
   }
   
   @Override
   public m<V> c() {
      // Offset 1 makes the value list read indices 1, 3, 5 and so on.
      return (m<V>) new c_2(this.g, 1, this.h);
   }
   
   public static final class b_2<K> extends r<K> {
      public final transient p<K, ?> f;
      public final transient n<K> g;
      
      public b_2(p<K, ?> map, n<K> keyList) {
         this.f = map;
         this.g = keyList;
      }
      @Override
      public z<K> n_3() {
         return this.g.listIterator();
      }
      @Override
      public boolean contains(@NullableDecl Object object) {
         // Membership is a hash probe through the map rather than a scan of the key list.
         return this.f.get(object) != null;
      }
      @Override
      public int size() {
         return this.f.size();
      }
      @Override
      public n<K> h() {
         return this.g;
      }
      @Override
      public int i(Object[] dst, int offset) {
         return this.g.i(dst, offset);
      }
   }

 public static final class c_2 extends n<Object> {
      public final transient Object[] e;
      public final transient int f;
      public final transient int g;
      
      public c_2(Object[] array, int offset, int size) {
        this.e = array;
        this.f = offset;
        this.g = size;
      }
      @Override
      public boolean m() {
         return true;
     }
      @Override
      public Object get(int index) {
          c.f.b.c.a_2.c(index, this.g);
          // List index maps to index*2+offset in the array; with offset 1, index 2 reads array
          // slot 5.
          return this.e[(index * 2) + this.f];
      }
      
      @Override
      public int size() {
         return this.g;
      }
   }
   
   public static class a_2<K,V> extends r<Map.Entry<K, V>> {
      public final transient p<K, V> f;
      public final transient Object[] g;
      public final transient int h;
      public final transient int i;

      public a_2(p<K, V> map, Object[] keysAndValues, int keyOffset, int size) {
         this.f = map;
         this.g = keysAndValues;
         this.h = keyOffset;
         this.i = size;
      }
      @Override
      public z<Map.Entry<K, V>> n_3() {
         return this.h().listIterator();
      }
      @Override
      public int size() {
         return i;
      }
      @Override
      public boolean contains(Object object) {
         boolean result = false;
         if (object instanceof Map.Entry) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)object;
            Object k = entry.getKey();
            Object v = entry.getValue();
            // An entry matches only when its value is non-null and equals the map's value for its
            // key.
            if (v != null && v.equals(this.f.get(k))) {
               result = true;
            }
         }
         return result;
      }
      @Override
      public n<Map.Entry<K, V>> o() {
         
         return new n<Map.Entry<K, V>>() {
            @Override
            public boolean m() {
               return true;
            }
            @Override
            public Map.Entry<K, V> get(int index) {
               c.f.b.c.a_2.c(index, a_2.this.i);
               Object[] keysAndValues = a_2.this.g;
               // Doubling turns the entry number into the position of its pair.
               index *= 2;
               K k = (K)keysAndValues[index + a_2.this.h];
               // h ^ 1 flips the key offset to the value offset. With h 0 and entry 3, the key is
               // at 6 and the value at 7.
               V v = (V)keysAndValues[index + (a_2.this.h ^ 1)];
               // A new immutable entry is allocated on each call; entries are not cached.
               return new AbstractMap.SimpleImmutableEntry<>(k, v);
            }
            @Override
            public int size() {
               return a_2.this.i;
            }
         };
      }
      @Override
      public int i(Object[] dst, int offset) {
         return this.h().i(dst, offset);
      }
   }
}
