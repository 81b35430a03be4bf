package com.telvaren.xdj.commons.util;

import java.lang.reflect.Field;

/**
 * Reads and writes a field of an object by name, private ones and those of its superclasses too.
 */
public class FieldOperator<T> {

    private final Object target;
    private final Field field;

    public FieldOperator(Object target, String fieldName) throws NoSuchFieldException {
        this.target = target;
        Class<?> type = target.getClass();
        Field found = null;
        while (found == null) {
            try {
                found = type.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
        found.setAccessible(true);
        this.field = found;
    }

    @SuppressWarnings("unchecked")
    public T get() throws IllegalAccessException {
        return (T) field.get(target);
    }

    public void set(T value) throws IllegalAccessException {
        field.set(target, value);
    }
}
