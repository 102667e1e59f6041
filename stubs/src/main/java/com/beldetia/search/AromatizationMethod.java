/* Stand-in for the framework's AromatizationMethod: how the searcher aromatizes its target (GENERAL: CDK's Daylight model). */
package com.beldetia.search;

public enum AromatizationMethod {
    GENERAL
}
