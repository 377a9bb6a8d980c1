package c.f.c.b;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Read-only map whose entry, key and value views come from a(), b() and c(). Writes throw
 * UnsupportedOperationException.
 */
public abstract class p<K, V> extends AbstractMap<K, V> {
   /**
    * a() is called on every entrySet(); AbstractMap's get, size and containsKey walk this set
    * unless a subclass overrides them.
    */
   public abstract r<Map.Entry<K, V>> a();

   public abstract r<K> b();

   public abstract m<V> c();

   /**
    * True when the map is a view over part of a larger one.
    */
   public abstract boolean d();

   @Override
   public Set<Map.Entry<K, V>> entrySet() {
      // AbstractMap's put throws UnsupportedOperationException, so this map rejects writes, as the
      // test checks.
      return a();
   }

   @Override
   public Set<K> keySet() {
      return b();
   }

   @Override
   public Collection<V> values() {
      return c();
   }
}
