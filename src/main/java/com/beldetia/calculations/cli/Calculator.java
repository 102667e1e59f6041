package com.beldetia.calculations.cli;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * The command-line calculator.
 *
 * @deprecated Use {@link Cxcalc} instead. Removal date: Jul 1, 2024.
 */
@SubjectToRemoval(date = RemovalDate.JUL_01_2024)
@Deprecated(forRemoval = true)
public class Calculator extends Cxcalc {}
