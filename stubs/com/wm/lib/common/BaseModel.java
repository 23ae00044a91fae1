/*
 * Stand-in for the maker's own model library (com.wm.lib), which no registry serves: a model whose
 * fields are filled from and written back to a map of strings, one key a field (the field's name,
 * or its @Bind name when annotations are enabled).
 */
package com.wm.lib.common;

import com.wm.lib.annotation.Bind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseModel {

    private final boolean enableAnnotation;

    public BaseModel() {
        this.enableAnnotation = false;
    }

    public BaseModel(Map<String, String> data) {
        this(data, false);
    }

    public BaseModel(Map<String, String> data, boolean enableAnnotation) {
        this.enableAnnotation = enableAnnotation;
        putAll(data);
    }

    /** Sets each field whose key is in the map; values that do not convert are left out. */
    public void putAll(Map<String, String> data) {
        if (data == null) return;
        for (Field field : fields()) {
            String key = key(field);
            if (!data.containsKey(key)) continue;
            try {
                field.set(this, convert(field.getType(), data.get(key)));
            } catch (Exception e) {
                // a value of another type keeps the field as it was
            }
        }
    }

    /** The fields that hold a value, as strings under their keys. */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (Field field : fields()) {
            try {
                Object value = field.get(this);
                if (value != null && isSimple(field.getType())) {
                    map.put(key(field), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                // fields() made each one accessible
            }
        }
        return map;
    }

    private String key(Field field) {
        Bind bind = field.getAnnotation(Bind.class);
        return enableAnnotation && bind != null ? bind.value() : field.getName();
    }

    private List<Field> fields() {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != null && c != BaseModel.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static boolean isSimple(Class<?> type) {
        return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }

    private static Object convert(Class<?> type, String value) {
        if (type == String.class) return value;
        if (value == null || value.length() == 0) {
            if (type.isPrimitive()) throw new IllegalArgumentException("empty");
            return null;
        }
        if (type == Integer.class || type == int.class) return Integer.valueOf(value.trim());
        if (type == Long.class || type == long.class) return Long.valueOf(value.trim());
        if (type == Double.class || type == double.class) return Double.valueOf(value.trim());
        if (type == Float.class || type == float.class) return Float.valueOf(value.trim());
        if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(value.trim());
        throw new IllegalArgumentException("not a simple type");
    }
}
