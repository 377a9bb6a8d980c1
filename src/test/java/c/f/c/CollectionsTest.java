/*
 * Unit tests for the c.f.c.b collections and orderings and the c.f.c.c int list. The map tests
 * build hash tables by hand. Keys are chosen by their spread hash so that they fall in a chosen
 * slot, which makes the collisions and the wrap-around deliberate.
 */
package c.f.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import c.f.c.b.t;
import c.f.c.b.w;
import c.f.c.b.x;
import c.f.c.b.y;
import c.f.c.b.z;
import c.f.c.c.a_2;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionsTest {
    /** Keys (from "k0" on) whose spread hash lands in the given slot of a table of 8. */
    private static List<String> keysInSlot(int slot, int count) {
        List<String> keys = new ArrayList<>();
        // Tries k0, k1, k2 and so on in order, so every run picks the same keys. Masking with 7
        // keeps the low three bits, which is the slot in a table of 8.
        for (int i = 0; keys.size() < count; i++) {
            if ((c.f.b.c.a_2.G(("k" + i).hashCode()) & 7) == slot) {
                keys.add("k" + i);
            }
        }
        return keys;
    }

    /** Two keys that collide in the last slot, the second wrapping to slot 0. */
    private static w<String, Integer> probedMap(List<String> keys) {
        int[] table = new int[8];
        // Here -1 marks an empty slot. Slot 7 holds 0, the array position of the first key, and
        // slot 0 holds 2, the position of the second key, which is where a probe from slot 7 wraps
        // to.
        Arrays.fill(table, -1);
        table[7] = 0;
        table[0] = 2;
        // The array alternates keys and values, so 10 and 20 follow their keys. The last argument
        // matches the number of pairs, as the one-pair map passes 1.
        return new w<>(table, new Object[]{keys.get(0), 10, keys.get(1), 20}, 2);
    }

    @Test
    public void mapGetFindsPairsByProbing() {
        // A map with a null table and one pair: lookups of another key or of null are expected to
        // return null.
        w<String, Integer> single = new w<>(null, new Object[]{"a", 1}, 1);
        assertEquals(Integer.valueOf(1), single.get("a"));
        assertNull(single.get("b"));
        assertNull(single.get(null));

        // Three keys share slot 7 but only two are stored, so the lookup of the third must stop at
        // an empty slot.
        List<String> colliding = keysInSlot(7, 3);
        w<String, Integer> map = probedMap(colliding);
        assertEquals(Integer.valueOf(10), map.get(colliding.get(0)));
        assertEquals(Integer.valueOf(20), map.get(colliding.get(1)));
        // Probes 7 and 0, then stops at the empty slot 1.
        assertNull(map.get(colliding.get(2)));
        assertNull(map.get(null));
        assertNull(w.i.get("a"));
    }

    @Test
    public void mapViewsPairKeysWithTheirValues() {
        List<String> keys = keysInSlot(7, 2);
        w<String, Integer> map = probedMap(keys);
        Set<Map.Entry<String, Integer>> entries = map.entrySet();
        assertEquals(2, entries.size());
        assertTrue(entries.contains(new AbstractMap.SimpleEntry<>(keys.get(1), 20)));
        assertFalse(entries.contains(new AbstractMap.SimpleEntry<>(keys.get(1), 10)));
        // Expects entries in array order rather than slot order: the first key sits in slot 7, yet
        // it comes before the second key in slot 0.
        assertEquals(List.of(new AbstractMap.SimpleImmutableEntry<>(keys.get(0), 10), new AbstractMap.SimpleImmutableEntry<>(keys.get(1), 20)),
                new ArrayList<>(entries));
        assertEquals(keys, new ArrayList<>(map.keySet()));
        assertTrue(map.keySet().contains(keys.get(0)));
        assertFalse(map.keySet().contains("other"));
        assertEquals(List.of(10, 20), new ArrayList<>(map.values()));
        Object[] copy = new Object[3];
        // Copies into a 3-slot array from offset 1. The two keys land at positions 1 and 2, the
        // returned offset is 3, and position 0 stays null.
        assertEquals(3, ((c.f.c.b.r<String>) map.keySet()).i(copy, 1));
        assertEquals(Arrays.asList(null, keys.get(0), keys.get(1)), Arrays.asList(copy));
        assertThrows(UnsupportedOperationException.class, () -> map.put("x", 1));
    }

    @Test
    public void orderingsReverse() {
        List<Integer> values = new ArrayList<>(List.of(2, 3, 1));
        // Sorting 2, 3, 1 with x.c_4 is expected to give descending order. Reversing x.c_4 is
        // expected to return the very t.c_4 instance.
        values.sort(x.c_4);
        assertEquals(List.of(3, 2, 1), values);
        assertSame(t.c_4, x.c_4.b());
        assertThrows(NullPointerException.class, () -> x.c_4.compare(null, 1));

        y<Integer> reversed = new y<>(t.c_4);
        assertTrue(reversed.compare(1, 2) > 0);
        assertSame(t.c_4, reversed.b());
        assertEquals(new y<>(t.c_4), reversed);
        assertNotEquals(new y<>(x.c_4), reversed);
        // The reversed ordering's hash is expected to be the negated hash of the ordering it
        // wraps.
        assertEquals(-t.c_4.hashCode(), reversed.hashCode());
        assertTrue(t.c_4.b().compare(1, 2) > 0);
        assertEquals("Ordering.natural().reverse()", t.c_4.b().toString());
    }

    @Test
    public void intListViewsShareTheirArray() {
        int[] values = {5, 6, 7, 8, 9};
        // A view over values from index 1 up to 4, giving 6, 7 and 8 at list indexes 0 to 2. So
        // index 3 is out of range, and the 9 at array index 4 lies outside the view.
        a_2 list = new a_2(values, 1, 4);
        assertEquals(3, list.size());
        assertEquals(6, list.get(0));
        assertEquals(2, list.indexOf(8));
        assertEquals(-1, list.indexOf(5));
        assertFalse(list.contains(9));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(3));

        // Writes through to the shared array, where list index 1 is array index 2, and returns the
        // old 7. A failed null set leaves the array untouched.
        assertEquals(7, list.set(1, 70));
        assertEquals(70, values[2]);
        assertThrows(NullPointerException.class, () -> list.set(1, null));
        assertEquals(70, values[2]);

        // subList(1, 3) covers array indexes 2 and 3, so a later write to values[3] shows in it.
        // subList(2, 4) fails because 4 exceeds the size 3.
        List<Integer> sub = list.subList(1, 3);
        assertEquals(List.of(70, 8), sub);
        values[3] = 80;
        assertEquals(List.of(70, 80), sub);
        assertEquals(Collections.emptyList(), list.subList(2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.subList(2, 4));

        // Equality and hashCode are checked in both directions against an ordinary List.
        assertEquals(List.of(6, 70, 80), list);
        assertEquals(list, List.of(6, 70, 80));
        assertEquals(List.of(6, 70, 80).hashCode(), list.hashCode());
        assertEquals("[6, 70, 80]", list.toString());
    }

    @Test
    public void listIteratorsAreReadOnly() {
        // Reaches the list view of a one-pair map's key set through b() and h(). Every mutator of
        // its iterator must throw.
        z<String> iterator = new w<String, Integer>(null, new Object[]{"a", 1}, 1).b().h().listIterator();
        assertEquals("a", iterator.next());
        assertThrows(UnsupportedOperationException.class, () -> iterator.add("b"));
        assertThrows(UnsupportedOperationException.class, () -> iterator.set("b"));
        assertThrows(UnsupportedOperationException.class, iterator::remove);
    }
}
