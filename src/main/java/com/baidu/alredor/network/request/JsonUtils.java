/*
 * Parses JSON with Gson and adds a check that fields marked required and not nullable come out
 * non-null. The factory decides per type whether any such field exists. If one does, it wraps the
 * normal adapter so each parsed object is checked after reading. Each fromJson call builds a fresh
 * Gson with that factory registered.
 */
package com.baidu.alredor.network.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Required;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonUtils {

    /**
     * After a type with fields that may not be null is read, each such field left null (missing
     * from the JSON or null in it) fails the parse. Types without such fields parse as usual.
     */
    private static final TypeAdapterFactory REQUIRED_FIELDS = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final List<Field> requiredFields = new ArrayList<>();
            // Walks the class and its superclasses up to Object, so required fields inherited from
            // a parent are checked too.
            for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!fieldIsNullable(field)) {
                        // Made accessible once here, so the checks on each read can access private
                        // fields.
                        field.setAccessible(true);
                        requiredFields.add(field);
                    }
                }
            }
            if (requiredFields.isEmpty()) {
                // Returning null lets Gson fall back to its other factories, so types without
                // required fields, such as strings and numbers, are unaffected.
                return null;
            }
            // getDelegateAdapter skips this factory, so the wrapped adapter does the real parsing
            // without calling back into create for the same type.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T value = delegate.read(in);
                    // A JSON null yields a null value and is not checked; only fields of an actual
                    // object are.
                    if (value != null) {
                        for (Field field : requiredFields) {
                            try {
                                // The first null required field stops the parse: a type marking id
                                // required, read from JSON without id, fails with "Required field
                                // is null: id".
                                if (field.get(value) == null) {
                                    throw new JsonParseException("Required field is null: " + field.getName());
                                }
                            } catch (IllegalAccessException e) {
                                throw new JsonParseException(e);
                            }
                        }
                    }
                    return value;
                }
            };
        }
    };

    /**
     * A field counts as nullable when it lacks the annotation or when the annotation allows null.
     */
    private static boolean fieldIsNullable(Field field) {
        Required required = field.getAnnotation(Required.class);
        return required == null || required.nullable();
    }

    public static <V> V fromJson(String json, Class<V> clazz) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        try {
            // If registering the factory throws, parsing still goes ahead, only without the
            // required-field check.
            gsonBuilder.registerTypeAdapterFactory(REQUIRED_FIELDS);
        } catch (Throwable ignored) {

        }
        Gson gson = gsonBuilder.create();
        // Malformed JSON throws a JsonParseException subtype, which RequestManager maps to its own
        // error code.
        return gson.fromJson(json, clazz);
    }

    public static <V> V fromJson(String json, Type type) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        try {
            gsonBuilder.registerTypeAdapterFactory(REQUIRED_FIELDS);
        } catch (Throwable ignored) {

        }
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, type);
    }
}
