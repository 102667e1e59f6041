package com.beldetia.calculations.cli;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * The command-line training tool.
 *
 * @deprecated Use {@link Cxtrain} instead. Removal date: Jul 1, 2024.
 */
@SubjectToRemoval(date = RemovalDate.JUL_01_2024)
@Deprecated(forRemoval = true)
public class Trainer extends Cxtrain {}
