/*
 * Static entry point that creates a fresh, empty builder on each call.
 */
package com.beldetia.apidiscovery.linenote;

public final class Linenotes {

    private Linenotes() {
        // employ factory methods only
    }

    public static <T> LinenoteBuilder<T> builder() {
        return new LinenoteBuilderImpl<T>();
    }

}
