/*
 * Log levels; MoleculeAwareLog prints the constant's name in every message line.
 */
package com.beldetia.calculations.logging.moleculeawarelog;

public enum Severity {

	TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

}
