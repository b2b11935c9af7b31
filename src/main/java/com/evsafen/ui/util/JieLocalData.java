package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list kept in the app's private file named by name. Each element is stored as text: Strings
 * as they are, other objects as their Gson JSON. contains and remove(Object) compare that text,
 * so two objects match when every serialised field is equal. Every change is written at once.
 */
public class JieLocalData {

    private String name = "";
    private ArrayList<String> dataList = null;

    public JieLocalData(String name) {
        this.name = name;
        dataList = JieIOTools.readStringList(name);
        // readStringList gives null when the file cannot be read.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
    }

    private String toData(Object object) {
        if (object instanceof String) {
            return (String) object;
        }
        return JieObjectTools.objectToJSON(object);
    }

    private void save() {
        JieIOTools.writeStringList(dataList, name);
    }

    // 插入到最前面
    public void insert(Object object) {
        dataList.add(0, toData(object));
        save();
    }

    // 加到最後面
    public void add(Object object) {
        dataList.add(toData(object));
        save();
    }

    public boolean contains(Object object) {
        return dataList.contains(toData(object));
    }

    /**
     * Removes the first element whose stored text equals the object's.
     */
    public void remove(Object object) {
        dataList.remove(toData(object));
        save();
    }

    public void remove(int index) {
        dataList.remove(index);
        save();
    }

    public void swap(int i, int j) {
        Collections.swap(dataList, i, j);
        save();
    }

    public void clear() {
        dataList.clear();
        save();
    }

    public int size() {
        return dataList.size();
    }

    /**
     * A copy of the stored texts, so callers may change the store while looping over it.
     */
    public ArrayList<String> getDataList() {
        return new ArrayList<>(dataList);
    }

    /**
     * Each stored JSON text read back as a new object of cls.
     */
    public <T> ArrayList<T> getDataList(Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        for (String data : dataList) {
            list.add(cls.cast(JieObjectTools.JSONToObject(data, cls)));
        }
        return list;
    }
}
