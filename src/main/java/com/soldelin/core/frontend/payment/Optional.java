/*
 * Holds one value or none, with absence as a null field: of rejects null up front, so every empty
 * instance comes from empty() and is the single shared EMPTY.
 */
package com.soldelin.core.frontend.payment;

/**
 * A value that may be absent.
 */
public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of needs a value");
        }
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // One instance can serve every type because EMPTY holds no value that could have the wrong
        // type.
        return (Optional<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        // Callers check isPresent first; an empty Optional throws here.
        if (value == null) {
            throw new java.util.NoSuchElementException("No value present");
        }
        return value;
    }
}
