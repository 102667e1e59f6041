/*
 * Token interface for a branch marker that reports whether it opens or closes.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public interface Branch extends SmiToken {
    boolean isOpen();
    boolean isClose();
}
