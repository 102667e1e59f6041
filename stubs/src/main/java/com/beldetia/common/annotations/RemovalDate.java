/*
 * Stand-in for the framework's RemovalDate: the removal dates that SubjectToRemoval names.
 */
package com.beldetia.common.annotations;

/**
 * The removal dates that {@link SubjectToRemoval} names.
 */
public enum RemovalDate {
    JAN_01_2024,
    JUL_01_2024,
    JUL_01_2025
}
