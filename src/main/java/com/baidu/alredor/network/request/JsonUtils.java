package com.baidu.alredor.network.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.NullableChecker;
import com.google.gson.annotations.Required;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public final class JsonUtils {

    public static <V> V fromJson(String json, Class<V> clazz) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // If registering the checker throws, the error is swallowed and parsing continues without
        // the nullability check.
        try {
            gsonBuilder.setNullableChecker(new NullableChecker() {
                @Override
                public boolean fieldIsNullable(Field field) {
                    Required required = field.getAnnotation(Required.class);
                    return required == null || required.nullable();
                }
            });
        } catch (Throwable ignored) {

        }
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, clazz);
    }

    public static <V> V fromJson(String json, Type type) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        try {
            gsonBuilder.setNullableChecker(new NullableChecker() {
                @Override
                public boolean fieldIsNullable(Field field) {
                    Required required = field.getAnnotation(Required.class);
                    return required == null || required.nullable();
                }
            });
        } catch (Throwable ignored) {

        }
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, type);
    }
}
