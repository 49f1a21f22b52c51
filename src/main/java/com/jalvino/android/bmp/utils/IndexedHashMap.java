/*
 * A HashMap that also keeps its keys in an ArrayList in insertion order, so values can be reached
 * by position and positions can be swapped. put, remove and clear keep the list in step with the
 * map, and putAll goes through put.
 */
package com.jalvino.android.bmp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IndexedHashMap<K, V> extends HashMap<K, V> {
    private ArrayList<K> array = new ArrayList<K>();

    public void swap(int a, int b) {
        if (a == b) return;
        K ka = array.get(a);
        K kb = array.get(b);
        if (a > b) {
            array.remove(a);
            array.remove(b);
            array.add(b, ka);
            array.add(a, kb);
        } else {
            // removes  b first to keep indexing
            array.remove(b);
            array.remove(a);
            array.add(a, kb);
            array.add(b, ka);
        }
    }

    /**
     * Positions run from 0 to size-1 in list order, e.g. after put(x), put(y), getValueAt(1)
     * returns y's value.
     */
    public V getValueAt(int a) {
        return this.get(array.get(a));
    }

    public Object[] getKeys() {
        return array.toArray();
    }

    public int indexOfKey(K key) {
        return array.indexOf(key);
    }

    public int indexOfValue(V val) {
        for (int i = 0; i < array.size(); i++) {
            // val must not be null, since equals is called on it; the first matching position
            // wins.
            if (val.equals(this.get(array.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public V put(K key, V value) {
        V mapVal = super.put(key, value);
        // Re-putting an existing key keeps its position, because it is re-inserted at the same
        // index.
        int index = indexOfKey(key);
        if (index > -1) {
            array.remove(index);
            array.add(index, key);
        } else {
            array.add(key);
        }
        return mapVal;
    }

    @Override
    public V remove(Object key) {
        V mapVal = super.remove(key);
        array.remove(key);
        return mapVal;
    }

    @Override
    public void clear() {
        super.clear();
        array.clear();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }
}
