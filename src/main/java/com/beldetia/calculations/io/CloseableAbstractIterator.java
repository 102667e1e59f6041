/*
 * Lets Guava AbstractIterator subclasses act as CloseableIterators, inheriting the default no-op
 * close.
 */
package com.beldetia.calculations.io;

import com.google.common.collect.AbstractIterator;

public abstract class CloseableAbstractIterator<T>
extends AbstractIterator<T>
implements CloseableIterator<T> {}
