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
        // you may forbid duplicate values here by doing a index.contains(key) check
        index.add(key);
        // Putting an existing key appends it to index again, so index can grow longer than size().
        return super.put(key, value);
    }

    public V getByIndex(int index) {
        // An index outside 0 to index.size()-1 throws IndexOutOfBoundsException.
        K key = this.index.get(index);
        return this.get(key);
    }

    @Override
    public void clear() {
        index.clear();
        super.clear();
    }
}
