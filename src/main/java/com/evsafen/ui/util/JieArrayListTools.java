/*
 * Static helpers for ArrayLists and String arrays: lookups, filters and sorting by a named field
 * read through JieObjectTools.getValueByKey, plus conversions, copying and reversing.
 * orderByKeyList, reverse(ArrayList) and swap change the list passed in. The lookup and filter
 * helpers leave it as is and return an element, an index or a new list.
 */
package com.evsafen.ui.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class JieArrayListTools {

    /**
     * Returns the first element whose field equals value by equals, or null when none match or the
     * list is empty.
     */
    public static Object getObjectByKey(String key, Object value, ArrayList<?> objectArrayList) {
        Object result = null;
        for (int i = 0; i < objectArrayList.size(); i++) {
            if (JieObjectTools.getValueByKey(key, objectArrayList.get(i)).equals(value)) {
                result = objectArrayList.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Same match as getObjectByKey, but returns the position, or -1 when nothing matches.
     */
    public static int getObjectIndexByKey(String key, Object value, ArrayList<?> objectArrayList) {
        int index = -1;
        for (int i = 0; i < objectArrayList.size(); i++) {
            if (JieObjectTools.getValueByKey(key, objectArrayList.get(i)).equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Compares each element to object with equals; -1 when it is absent.
     */
    public static int getObjectIndex(Object object, ArrayList<?> objectArrayList) {
        int index = -1;
        for (int i = 0; i < objectArrayList.size(); i++) {
            if (objectArrayList.get(i).equals(object)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Collects every match in list order into a new list, which is empty when none match.
     */
    public static ArrayList<?> getObjectArrayListByKey(String key, Object value, ArrayList<?> objectArrayList) {
        ArrayList<Object> result = new ArrayList<>();

        for (int i = 0; i < objectArrayList.size(); i++) {
            if (JieObjectTools.getValueByKey(key, objectArrayList.get(i)).equals(value)) {
                result.add(objectArrayList.get(i));
            }
        }

        return result;
    }

    /**
     * Case-insensitive substring match on the field's string form: searching "ab" keeps an element
     * whose field is "xABy", and an empty search string keeps every element.
     */
    public static <E> ArrayList<E> searchObjectArrayListByKey(String key, Object value, ArrayList<E> objectArrayList) {
        ArrayList<E> result = new ArrayList<>();

        for (int i = 0; i < objectArrayList.size(); i++) {
            String searchKey = JieObjectTools.getValueByKey(key, objectArrayList.get(i)).toString();
            if (searchKey.toUpperCase().contains(value.toString().toUpperCase())) {
                result.add(objectArrayList.get(i));
            }
        }

        return result;
    }

    public static String[] listToStringArray(ArrayList<String> list) {
        return list.toArray(new String[list.size()]);
    }

    public static ArrayList<String> arrayToStringList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static ArrayList<?> arrayToList(Object[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static void swap(ArrayList<?> list, int i, int j) {
        Collections.swap(list, i, j);
    }

    /**
     * Shallow copy: the new list holds the same element references.
     */
    public static ArrayList<?> copy(ArrayList<?> orderList) {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : orderList) {
            list.add(value);
        }
        return list;
    }

    public static <E> ArrayList<E> orderByKeyList(String key, ArrayList<E> objectArrayList) {
        return orderByKeyList(key, objectArrayList, true);
    }

    public static <E> ArrayList<E> orderByKeyList(String key, ArrayList<E> objectArrayList, boolean order) {
        return orderByKeyList(key, null, objectArrayList, order);
    }

    public static <E> ArrayList<E> orderByKeyList(String key, String[] removeStringArray, ArrayList<E> objectArrayList) {
        return orderByKeyList(key, removeStringArray, objectArrayList, true);
    }

    /**
     * Bubble-sorts the given list in place into ascending order and returns that same list.
     */
    public static <E> ArrayList<E> orderByKeyList(String key, String[] removeStringArray, ArrayList<E> objectArrayList, boolean order) {
        // Keys that are not numeric are ordered by Traditional Chinese collation.
        Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        for (int i = 0; i < objectArrayList.size() - 1; i++)
            for (int j = 0; j < objectArrayList.size() - i - 1; j++) {
                // key1 belongs to the later element and key2 to the earlier one, so a swap happens
                // when the earlier key is greater.
                String key1 = JieObjectTools.getValueByKey(key, objectArrayList.get(j + 1)).toString();
                String key2 = JieObjectTools.getValueByKey(key, objectArrayList.get(j)).toString();

                // The listed substrings are stripped only for comparing; the stored values are not
                // changed.
                if (removeStringArray != null) {
                    key1 = JieStringTools.removeStrings(key1, removeStringArray);
                    key2 = JieStringTools.removeStrings(key2, removeStringArray);
                }

                boolean isSwap = false;
                // For ["100", "90"], key1 is 90 and key2 is 100, and 90 < 100 swaps them into
                // ["90", "100"], where collation would have kept 100 first; if only one key is
                // numeric, collation decides.
                if (JieObjectTools.isNumeric(key1) && JieObjectTools.isNumeric(key2)) {
                    // 以數字的比較（解決如 90 > 100 的文字比較問題）
                    isSwap = (Double.parseDouble(key1) < Double.parseDouble(key2));
                } else {
                    // 以文字的比較
                    isSwap = (collator.compare(key2, key1) > 0);
                }

                // 交換
                if (isSwap) {
                    // Equal keys never swap, so elements with the same key keep their relative
                    // order.
                    E swapObject = objectArrayList.get(j + 1);
                    objectArrayList.set(j + 1, objectArrayList.get(j));
                    objectArrayList.set(j, swapObject);
                }
            }
        // 反向
        if (!order) {
            // Descending order comes from reversing the ascending result, so equal keys end up in
            // reversed relative order.
            Collections.reverse(objectArrayList);
        }
        return objectArrayList;
    }

    /**
     * Reverses the passed list itself and returns it.
     */
    public static ArrayList<?> reverse(ArrayList<?> objectList) {
        Collections.reverse(objectList);
        return objectList;
    }

    public static String[] reverse(String[] stringArray) {
        // The array is copied into a new list first, so the input array stays unchanged and a new
        // array is returned.
        return listToStringArray((ArrayList<String>) reverse(arrayToStringList(stringArray)));
    }
}
