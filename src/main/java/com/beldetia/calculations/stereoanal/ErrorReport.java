/*
 * Bundles an error message with the atom selection it concerns and, optionally, the stereo center
 * involved. The three-argument constructor sets all fields before logging at TRACE, because the
 * log line calls toString, which reads them. toString names the stereo center when one is present
 * and the selection otherwise.
 */
package com.beldetia.calculations.stereoanal;

import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.Optional;

/**
 * Containing a message about an illegal molecular config.
 *
 */
@Beta
@PublicApi
public class ErrorReport {

    private static final System.Logger LOG = System.getLogger(ErrorReport.class.getName());

    private final AtomSelection selection;
    private final String message;

    private final Optional<? extends StereoCenter> stereoCenter;

    /**
     * stereoCenter must not be null; pass Optional.empty() instead, or toString fails with a
     * NullPointerException whenever TRACE logging is enabled.
     */
    public ErrorReport(final AtomSelection selection, final String message,
            final Optional<? extends StereoCenter> stereoCenter) {
        this.selection = selection;
        this.message = message;
        this.stereoCenter = stereoCenter;
        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Constructs new report: " + this);
        }
    }

    public ErrorReport(final AtomSelection selection, final String message) {
        this(selection, message, Optional.empty());
    }

    /**
     * @see #message
     */
    public AtomSelection getSelection() {
        return this.selection;
    }

    /**
     * The (non-localized) message describing the error.
     */
    public String getMessage() {
        return this.message;
    }

    public Optional<? extends StereoCenter> getStereoCenter() {
        return this.stereoCenter;
    }

    @Override
    public String toString() {
        // For example, message "Bad center" with an empty stereo center gives "Bad center "
        // followed by the selection's text.
        return this.message + " "
                + (stereoCenter.isPresent() ? stereoCenter.get().toString() : this.selection.toString());
    }

}
