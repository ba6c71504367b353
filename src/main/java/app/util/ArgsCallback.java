/*
 * Callback taking any number of untyped arguments; caller and callee must agree on order and
 * types.
 */
package app.util;

public interface ArgsCallback {
    void call(Object... args);
}
