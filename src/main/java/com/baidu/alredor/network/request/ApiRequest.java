/*
 * Describes one HTTP call: base URL, path, method number, parameters and headers, merged from a
 * shared static set of defaults and a per-call Builder. The constructor copies the defaults first
 * and the builder's maps second. A builder entry therefore replaces a default with the same key,
 * and a builder base URL replaces the default one. setDefaults swaps the shared defaults; only
 * requests built afterwards see the change.
 */
package com.baidu.alredor.network.request;

import android.support.v4.util.ArrayMap;

import java.lang.reflect.Type;
import java.util.Map;

public class ApiRequest implements RequestInfo {

    /**
     * Starts with empty maps and no base URL.
     */
    private static Defaults defaults = new Defaults.DefaultsBuilder().build();
    private Map<String, Object> params = new ArrayMap<>();
    private Map<String, String> headers = new ArrayMap<>();
    private String baseUrl;
    private String path;
    private int method;
    private boolean skipDefaults;

    private ApiRequest() {
    }

    public ApiRequest(Builder builder) {
        skipDefaults = builder.skipDefaults;
        // Skipped when the builder asks for it or when the defaults were set to null.
        if (!skipDefaults && defaults != null) {
            params.putAll(defaults.params);
            headers.putAll(defaults.headers);
            baseUrl = defaults.baseUrl;
        }
        if (builder.params != null) {
            params.putAll(builder.params);
        }
        if (builder.headers != null) {
            headers.putAll(builder.headers);
        }
        if (builder.baseUrl != null) {
            baseUrl = builder.baseUrl;
        }
        // Path and method always come from the builder, even when unset (null and 0).
        path = builder.path;
        method = builder.method;
    }

    public static void setDefaults(Defaults defaults) {
        ApiRequest.defaults = defaults;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The live maps are returned, so a caller's changes alter this request.
        return headers;
    }

    @Override
    public final int getMethod() {
        return method;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public final Map<String, Object> getParams() {
        return params;
    }

    public final static class Defaults {

        String baseUrl;
        Map<String, Object> params = new ArrayMap<>();
        Map<String, String> headers = new ArrayMap<>();

        /**
         * The builder's maps are taken as they are, not copied, so adding to the builder after
         * build also changes these defaults.
         */
        Defaults(DefaultsBuilder builder) {
            this.baseUrl = builder.baseUrl;
            this.params = builder.params;
            this.headers = builder.headers;
        }

        public static final class DefaultsBuilder {

            Map<String, Object> params = new ArrayMap<>();
            Map<String, String> headers = new ArrayMap<>();
            public String baseUrl;

            public final DefaultsBuilder addParam(String key, Object value) {
                params.put(key, value);
                return this;
            }

            public final Defaults build() {
                return new Defaults(this);
            }
        }
    }

    /**
     * The response type, class and callback fields are not read by the ApiRequest constructor.
     */
    public static final class Builder {

        boolean skipDefaults;
        public String path;
        public int method;
        public String baseUrl;
        Map<String, Object> params;
        Map<String, String> headers;
        public Type responseType;
        public Class responseClass;
        public ResponseCallback callback;

        /**
         * Creates the map on first use, so a builder with no parameters keeps params null and the
         * constructor skips merging them.
         */
        public final Builder addParam(String key, Object value) {
            if (params == null) {
                params = new ArrayMap<>();
            }
            params.put(key, value);
            return this;
        }
    }

    /**
     * Pairs a builder with a request; request stays null until it is assigned.
     */
    public static final class RequestHolder {

        public ApiRequest request;
        public Builder builder;

        public RequestHolder(Builder builder) {
            this.builder = builder;
        }
    }
}
