package com.evsafen.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects passed between activities and callbacks, by position.
 */
public class JiePassObject {

    private final Map<Integer, Object> objectMap = new HashMap<>();

    public JiePassObject() { }

    // The map is copied because callers clear the source right after.
    public JiePassObject(Map<Integer, Object> objectMap) {
        this.objectMap.putAll(objectMap);
    }

    public Map<Integer, Object> getObjectMap() {
        return objectMap;
    }

    public void setPassObjects(Object ... objects) {
        objectMap.clear();
        for (int i = 0; i < objects.length; i++) {
            objectMap.put(i, objects[i]);
        }
    }

    public void clear() {
        objectMap.clear();
    }

    // A slot that holds null counts as absent.
    public boolean contains(int index) {
        return objectMap.get(index) != null;
    }

    public Object getObject(int index) {
        return objectMap.get(index);
    }

    public String getString(int index) {
        return objectMap.get(index).toString();
    }

    public int getInt(int index) {
        return Integer.parseInt(getString(index));
    }

    public long getLong(int index) {
        return Long.parseLong(getString(index));
    }
}
