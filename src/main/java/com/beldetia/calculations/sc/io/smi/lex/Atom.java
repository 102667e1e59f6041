/*
 * Contract for atom tokens: an aromatic flag and atomic number, plus Optional values for
 * properties an atom may lack.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Optional;

public interface Atom extends SmiToken {

    boolean isInAromaticRing();

    int getAtomicNumber();

    Optional<Integer> getClassValue();

    Optional<Integer> getWeight();

    Optional<Integer> getCharge();

    Optional<Integer> hCount();

    Optional<String> getChiral();
}
