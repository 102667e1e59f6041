package com.beldetia.apidiscovery;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

/**
 * One discovered instance (an enum constant) with the names its
 * {@link com.beldetia.apidiscovery.annotations.Description} gives.
 *
 * @param <E> type of the instance
 */
@PublicAPI
@Beta
public final class InstanceWrapper<E> {

    private final E instance;
    private final String shortName;
    private final String description;

    /**
     * Package-private, so wrappers are created within this package, as Discovery.listInstances
     * does.
     */
    InstanceWrapper(E instance, String shortName, String description) {
        this.instance = instance;
        this.shortName = shortName;
        this.description = description;
    }

    /**
     * The short name of the instance; the constant's name when it has no description.
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * The description of the instance; empty when it has none.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the wrapped constant itself, not a copy.
     */
    public E get() {
        return instance;
    }

}
