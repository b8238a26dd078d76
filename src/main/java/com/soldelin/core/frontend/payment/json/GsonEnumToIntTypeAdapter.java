/*
 * A Gson adapter that maps any enum to and from its ordinal. The factory hands Gson one adapter
 * per enum class, and that adapter keeps the class's constants in declaration order. JSON null
 * maps to Java null in both directions. An out-of-range number fails the read with a
 * JsonSyntaxException.
 */
package com.soldelin.core.frontend.payment.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes and reads enums as their ordinal ints, the form the Unity side uses for its enums (for
 * example the config's environment: 0 NONE, 1 STAGING, 2 PRODUCTION).
 */
public final class GsonEnumToIntTypeAdapter<E extends Enum<E>> extends TypeAdapter<E> {

    /**
     * Register this factory with a GsonBuilder; for each requested type it builds an adapter only
     * for concrete enum types.
     */
    public static final TypeAdapterFactory ENUM_FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            // Returning null tells Gson to try its other adapters. The bare Enum class is excluded
            // because it has no constants to index.
            if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
                return null;
            }
            return (TypeAdapter<T>) new GsonEnumToIntTypeAdapter(rawType);
        }
    };

    /**
     * Array index equals ordinal, so constants[i] is the constant written as i.
     */
    private final E[] constants;

    private GsonEnumToIntTypeAdapter(Class<E> enumClass) {
        this.constants = enumClass.getEnumConstants();
    }

    @Override
    public void write(JsonWriter out, E value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The number depends on declaration order: reordering or inserting constants changes
            // what existing JSON means.
            out.value(value.ordinal());
        }
    }

    @Override
    public E read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The path is read before nextInt, because consuming the value moves the reader on.
        final String path = in.getPath();
        final int ordinal = in.nextInt();
        // Valid ordinals run from 0 to length minus 1; for PaymentEnvironment, 3 or -1 throws
        // while 2 gives PRODUCTION.
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new JsonSyntaxException("No " + constants.getClass().getComponentType().getSimpleName()
                    + " with ordinal " + ordinal + " at " + path);
        }
        return constants[ordinal];
    }
}
