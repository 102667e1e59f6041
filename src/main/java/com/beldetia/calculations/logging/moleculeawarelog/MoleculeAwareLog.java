/*
 * A commons-logging Log that reports every level as enabled and prints each message to standard
 * error as "[name] SEVERITY: message". When a throwable is given, its toString and stack trace
 * follow. When the message object is a Molecule, it is also exported as SDF to a file named from
 * the next number returned by MoleculeAwareLogFactory.getNextSeq(). Every public logging method
 * funnels into one private log method.
 */
package com.beldetia.calculations.logging.moleculeawarelog;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.google.common.base.Charsets;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

public final class MoleculeAwareLog implements Log {

	/**
	 * Printed in square brackets at the start of every message line, so output from several
	 * loggers on the shared stream can be told apart.
	 */
	private final String name;
	
	public MoleculeAwareLog(String name) {
		this.name = name;
	}

	/**
	 * Every is*Enabled method returns true, so callers that guard on these checks always build and
	 * send their messages.
	 */
	@Override
	public boolean isDebugEnabled() {
		return true;
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isTraceEnabled() {
		return true;
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}
	
	private void log(Severity severity, Object messageOrNull, Throwable throwableOrNull) {
		// String concatenation prints a null message as "null" instead of failing.
		System.err.println("[" + name + "] " + severity + ": " + messageOrNull);
		if (throwableOrNull != null) {
			System.err.println("    <" + throwableOrNull.toString() + ">");
			throwableOrNull.printStackTrace(System.err);
			System.err.println();
		}
		// instanceof is false for null, so a null message never triggers the export.
		if (messageOrNull instanceof Molecule) {
			// The name is relative, so the file lands in the process working directory; the
			// absolute path is printed so it can be found.
			File outf = new File("logged-" + MoleculeAwareLogFactory.getNextSeq() + ".sdf");
			System.err.println("    Molecule passed, writing it to " + outf.getAbsolutePath());
			try {
				String sdf = MolExporter.exportToFormat((Molecule)messageOrNull, "sdf");
				FileUtils.writeStringToFile(outf, sdf, Charsets.UTF_8);
			} catch (Exception e) {
				// A failed export is reported through this same method at ERROR. The message is
				// then a String, not a Molecule, so the recursion stops after one level.
				log(Severity.ERROR, "Write failed", e);
			}
		}
	}

	/**
	 * Each level has a one-argument and a two-argument form that forward to log with that level's
	 * Severity; the one-argument forms pass a null throwable, so no stack trace is printed.
	 */
	@Override
	public void trace(Object o) {
		log(Severity.TRACE, o, null);
	}

	@Override
	public void trace(Object o, Throwable t) {
		log(Severity.TRACE, o, t);
	}

	@Override
	public void debug(Object o) {
		log(Severity.DEBUG, o, null);
	}

	@Override
	public void debug(Object o, Throwable t) {
		log(Severity.DEBUG, o, t);
	}

	@Override
	public void info(Object o) {
		log(Severity.INFO, o, null);
	}

	@Override
	public void info(Object o, Throwable t) {
		log(Severity.INFO, o, t);
	}

	@Override
	public void warn(Object o) {
		log(Severity.WARN, o, null);
	}

	@Override
	public void warn(Object o, Throwable t) {
		log(Severity.WARN, o, t);
	}

	@Override
	public void error(Object o) {
		log(Severity.ERROR, o, null);
	}

	@Override
	public void error(Object o, Throwable t) {
		log(Severity.ERROR, o, t);
	}

	@Override
	public void fatal(Object o) {
		log(Severity.FATAL, o, null);
	}

	@Override
	public void fatal(Object o, Throwable t) {
		log(Severity.FATAL, o, t);
	}
}
