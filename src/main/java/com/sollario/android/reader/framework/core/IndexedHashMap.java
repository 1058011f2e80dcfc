package com.sollario.android.reader.framework.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * IndexedHashMap &lt;K, V&gt;
 * <p/>
 * HashMap that lets you get values by index integer rather than key string
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

    private ArrayList<K> index = new ArrayList<K>();

    @Override
    public V put(K key, V value) {
        // A key already in the map keeps its position; only a new key is appended to index.
        if (!containsKey(key)) {
            index.add(key);
        }
        return super.put(key, value);
    }

    @Override
    public V remove(Object key) {
        index.remove(key);
        return super.remove(key);
    }

    public V getByIndex(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        K key = this.index.get(index);
        return this.get(key);
    }

    @Override
    public void clear() {
        index.clear();
        super.clear();
    }
}
