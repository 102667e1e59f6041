package com.beldetia.apidiscovery.linenote;

/**
 * Lists the supported parameter types
 */
public enum ChoiceParameterType {

    /**
     * One constant per parser kind; each parser reports exactly one of these from getType().
     */
    STRING, INTEGER, BOOLEAN, DOUBLE, LONG, ENUM

}
