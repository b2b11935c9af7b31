/*
 * Reflection and JSON helpers: they read, write and list an object's fields by name, convert
 * objects to and from JSON with Gson, test numeric strings, and copy objects by writing them to
 * JSON and parsing the result. The reflection helpers log failures through JiePrint instead of
 * throwing, so callers must expect a null result or an unchanged field.
 */
package com.evsafen.ui.util;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class JieObjectTools {

    /**
     * Reads a public field, declared or inherited, by name. Access errors and a missing field are
     * logged and leave the result null.
     */
    public static Object getValueByKey(String key, Object object) {
        Class<?> cls = object.getClass();
        Field field = null;
        Object value = null;
        try {
            field = cls.getField(key);
        } catch (NoSuchFieldException e) {
            JiePrint.print(e);
        }
        try {
            if (field != null) {
                value = field.get(object);
            }
        } catch (IllegalAccessException e) {
            JiePrint.print(e);
        } catch (IllegalArgumentException e) {
            JiePrint.print(e);
        }
        return value;
    }

    /**
     * Writes a public field by name. For primitive double, int and long fields the value is parsed
     * from its toString(), so setValueByKey("age", "42", obj) on an int field stores 42. Any other
     * type is assigned as given.
     */
    public static void setValueByKey(String key, Object value, Object object) {
        Class<?> cls = object.getClass();
        Field field = null;
        try {
            field = cls.getField(key);
        } catch (NoSuchFieldException e) {
            JiePrint.print(e);
        }
        // When the lookup failed, field is null, so the resulting exception lands in the final
        // catch and nothing is written.
        try {
            if (!field.getName().equals("serialVersionUID")) {
                if (field.getType().toString().equals("double")) {
                    field.setDouble(object, Double.parseDouble(value.toString()));
                } else if (field.getType().toString().equals("int")) {
                    field.setInt(object, Integer.parseInt(value.toString()));
                } else if (field.getType().toString().equals("long")) {
                    field.setLong(object, Long.parseLong(value.toString()));
                } else {
                    field.set(object, value);
                }
            }
        } catch (IllegalAccessException e) {
            JiePrint.print(e);
        } catch (IllegalArgumentException e) {
            JiePrint.print(e);
        } catch (Exception e) {
            JiePrint.print(e);
        }
    }

    /**
     * Lists every field declared on the object's own class, of any visibility, except one named
     * CREATOR. getValueByKey reads only public fields, so a non-public name from here gives null
     * there.
     */
    public static String[] getKeyArray(Object object) {
        Field[] fields = object.getClass().getDeclaredFields();
        ArrayList<String> keyList = new ArrayList<String>();
        for (int i = 0; i < fields.length; i++) {
            if (!fields[i].getName().equals("CREATOR")) {
                keyList.add(fields[i].getName());
            }
        }
        return JieArrayListTools.listToStringArray(keyList);
    }

    public static String objectToJSON(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static Object JSONToObject(String json, Class<?> cls) {
        Gson gson = new Gson();
        return gson.fromJson(json, cls);
    }

    /**
     * parseDouble trims surrounding whitespace and accepts forms such as "1e3" or "NaN", so those
     * count as numeric. s must not be null, because null raises an exception other than
     * NumberFormatException.
     */
    public static boolean isNumeric(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Object copy(Object object, Class<?> cls) {  // copy through a JSON round trip
        return JSONToObject(objectToJSON(object), cls);
    }

}
