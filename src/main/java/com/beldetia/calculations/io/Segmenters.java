package com.beldetia.calculations.io;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.calculations.io.formats.Mol2Segmenter;
import com.beldetia.calculations.io.formats.MolSegmenter;
import com.beldetia.calculations.io.formats.SdfSegmenter;
import com.beldetia.calculations.io.formats.SmilesSegmenter;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Static utility class that serves a high level API to segmenters and molecule exporters.
 */
public final class Segmenters {

	/**
	 * Names listed in the error message; keep it in step with the cases of ofFormat.
	 */
	public static final String SEGMENTER_FORMATS = "\"smiles\", \"sdf\", \"mol\", \"mol2\"";

	private Segmenters() {
	}

	/**
	 * When the format uniquely identifies the requested segmenter the returned segmenter will try to split the segments
	 * of the provided format. The error handling is strict in order to be able to inform the user about erroneous
	 * content.
	 * @param format the format the segments of which should be identified.
	 */
	public static Segmenter ofFormat(String format) {
		// Rejects null up front, since a switch on a null string would throw a less descriptive
		// exception.
		Preconditions.checkNotNull(format);
		// Matching is exact and case-sensitive; each call returns a new segmenter.
		switch (format) {
		case "smiles":
			return new SmilesSegmenter();
		case "sdf":
			return new SdfSegmenter();
		case "mol":
			return new MolSegmenter();
		case "mol2":
			return new Mol2Segmenter();
		default:
			// Lists the accepted formats so the user can correct the input.
			throw new IllegalArgumentException("Unknown format \"" + format + "\". Use one of " + SEGMENTER_FORMATS);
		}
	}

	/**
	 * Converts the {@code beldetia.struc.Molecule} objects into {@code String} representation while throwing the
	 * checked {@code IOException} from
	 * {@link beldetia.formats.MolExporter#exportToFormat(beldetia.struc.MProduct, java.lang.String)}.
	 * <p>
	 * With other words it converts a {@code beldetia.struc.Molecule} to a {@code String} by throwing unchecked
	 * {@code IllegalArgumentException} exception instead of checked {@code IOException} in order to simplify the use in
	 * functional interafces like in {@link Function}.
	 */
	public static Function<Molecule, String> molExporter(String format) {
		// Unchecked wrapping lets the exporter run inside Guava Function chains that allow no
		// checked exceptions.
		return molecule -> {
			try {
				return MolExporter.exportToFormat(molecule, format);
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		};
	}
}
