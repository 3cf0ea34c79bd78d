/*
 * Holds one Gson shared by every thread and every alias subclass; fromJson is how JsonCallback
 * turns answer text into the target type. Malformed text surfaces as Gson's unchecked exception,
 * which JsonCallback catches.
 */
package com.elrevex.enterprisehouse100.http.okgo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The app's JSON conversion (Gson). The other helper names (JsonUtil, JsonConvert and the other
 * packages' JsonUtils) extend this class and so call the same methods. Empty or null text gives
 * null; a Void value is skipped whatever the server sends there.
 */
public class JsonUtils {
    /**
     * With this adapter, a field declared Void accepts any server value: {"data":{"x":1}} leaves
     * data null instead of failing.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Void.class, new TypeAdapter<Void>() {
                @Override
                public void write(JsonWriter out, Void value) throws IOException {
                    out.nullValue();
                }

                @Override
                public Void read(JsonReader in) throws IOException {
                    in.skipValue();
                    return null;
                }
            })
            .create();

    /**
     * Protected so the alias classes can extend it while code outside this package cannot create
     * an instance.
     */
    protected JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        // trim makes whitespace-only text such as "  \n" give null too, instead of reaching Gson.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
