package com.beldetia.calculations.sc.io.smi.lex;

import static com.beldetia.calculations.sc.io.smi.lex.util.SmiSymbolUtils.getAtomicNumberFromFragment;
import static com.beldetia.calculations.sc.io.smi.lex.util.SmiSymbolUtils.getSmiAtomSymbols;
import static com.beldetia.calculations.sc.io.smi.lex.util.SmiSymbolUtils.getUnsignedNumberValue;
import static com.beldetia.calculations.sc.io.smi.lex.util.SmiSymbolUtils.isDigit;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Atom implementation class.
 * An atom has the property of atomic number; atomic weight, hydrogen count,
 * charge, chirality, class value; and whether it is aromatic or not.
 * The properties of atomic class and atomic weight are non-negative integers,
 * atomic number describes the element of the atom and is an integer too.
 */
public final class AtomImpl implements Atom {

    private final Optional<Integer> classValue;
    private final Optional<Integer> atomicWeight;
    private final Optional<Integer> atomicCharge;
    private final Optional<Integer> hCount;
    private final Optional<String> chirality;
    private final int atomicNumber;
    private final boolean aromatic;

    /**
     * Constructs an AtomImpl object. Sets its atomic number
     * to the value passed, all other properties are absent.
     * @param atomicNumber determines the element of the atom
     * @throws IllegalArgumentException if the value parameter is not valid
     */
    public AtomImpl(final int atomicNumber) {
        if (atomicNumber < 0) {
            throw new IllegalArgumentException("Invalid atomic number");
        }
        this.aromatic = false;
        this.atomicCharge = Optional.absent();
        this.atomicNumber = atomicNumber;
        this.atomicWeight = Optional.absent();
        this.chirality = Optional.absent();
        this.classValue = Optional.absent();
        this.hCount = Optional.absent();
    }

    /**
     * Constructs an AtomImpl object.
     * @param initClassValue atomic class value
     * @param initAtomicWeight atomic weight
     * @param initAtomicCharge atomic charge
     * @param initHCount atomic hydrogen count
     * @param isAromatic defines whether the atom is aromatic or not
     * @param initChirality atomic chirality
     * @param initAtomicNumber the atomic number of this atom
     *
     */
    public AtomImpl(final Optional<Integer> initClassValue,
                final Optional<Integer> initAtomicWeight,
                final Optional<Integer> initAtomicCharge,
                final Optional<Integer> initHCount,
                final boolean isAromatic,
                final Optional<String> initChirality,
                final int initAtomicNumber) {
        checkNotNull(initClassValue);
        this.classValue = initClassValue;
        checkNotNull(initAtomicWeight);
        this.atomicWeight = initAtomicWeight;
        checkNotNull(initAtomicCharge);
        this.atomicCharge = initAtomicCharge;
        checkNotNull(initHCount);
        this.hCount = initHCount;
        this.aromatic = isAromatic;
        checkNotNull(initChirality);
        this.chirality = initChirality;
        this.atomicNumber = initAtomicNumber;
    }

    public static SmiFragment parse(final int index, final String smiles) {
        // The fragment runs from index up to and including the next ']'; index is expected to
        // point at '['.
        String frag = smiles.substring(index, smiles.indexOf(']', index) + 1);
        // The square brackets are removed, so atomDef holds only the inside of the atom.
        String atomDef = frag.substring(1, frag.length() - 1);
        int idx = 0;
        int num;
        char[] atAr = atomDef.toCharArray();
        Optional<Integer> atomMass = Optional.absent();
        //optional atom mass
        num = getUnsignedNumberValue(atAr, idx);
        if (num > -1) {
            atomMass = Optional.of(num);
            // The number of digits is measured from the parsed value, so leading zeros such as
            // "013" would put idx out of step with the text.
            idx += Integer.toString(num).length();
        }
        int atNum = 0;
        //atom element symbol
        boolean aromatic = Character.isLowerCase(atAr[idx]);
        num = getAtomicNumberFromFragment(atAr, idx, false);
        if (num > -1) {
            atNum = num;
            // Atomic number 0 consumes the single wildcard character; real elements advance idx by
            // the length of their symbol.
            if (num > 0) {
                idx += getSmiAtomSymbols().get(num - 1).length();
            } else {
                idx++;
            }
        } else {
            throw new TokenizeException("Atomic symbol not founmd.",
                smiles, index);
        }
        Optional<Integer> hCount = Optional.absent(),
                          atomicCharge = Optional.absent();
        Optional<String> chirality = Optional.absent();
        Optional<Integer> classValue = Optional.absent();
        //optional atom chirality, hydrogen atoms, charge and class value
        //at the end of the fragment
        while (idx < atAr.length) {
            switch (atAr[idx]) {
            case '@':
                String chiral = "@";
                idx++;
                // Runs of '@' are gathered, so "@@" is kept as a single chirality string.
                while (idx < atAr.length && atAr[idx] == '@') {
                    chiral = chiral.concat("@");
                    idx++;
                }
                // The two-letter class and its number are looked for only after a single '@'.
                // Example: "@TH2" becomes "@TH2".
                if (chiral.equals("@")) {
                    if (idx + 1 < atAr.length) {
                        String chir = String.valueOf(
                            new char[] {atAr[idx], atAr[idx + 1]});
                        String[] chiralSpecifications
                            = {"TH", "AL", "SP", "TB", "OH"};
                        for (int k = 0; k < chiralSpecifications.length; k++) {
                            if (chir.equals(chiralSpecifications[k])) {
                                chiral = chiral.concat(chiralSpecifications[k]);
                                idx += 2;
                                break;
                            }
                        }
                        // The number is read even when no class letters matched, so "@1" is also
                        // accepted.
                        num = getUnsignedNumberValue(atAr, idx);
                        if (num > -1) {
                            chiral = chiral.concat(Integer.toString(num));
                            idx += Integer.toString(num).length();
                        }
                    }
                }
                chirality = Optional.of(chiral);
                break;
            case 'H':
                // An H count is read after the 'H'. Example: "H3" gives 3, and a bare "H" means 1.
                num = getUnsignedNumberValue(atAr, idx + 1);
                if (num > -1) {
                    hCount = Optional.of(num);
                    idx += Integer.toString(num).length();
                } else {
                    hCount = Optional.of(1);
                }
                // This steps over the 'H' itself; the digits were already skipped above.
                idx++;
                break;
            case '+':
            case '-':
                int charge = 1;
                // positive and negative charge can be distinguished
                char sign = atAr[idx];
                idx++;
                if (idx < atAr.length) {
                    if (isDigit(atAr[idx])) {
                        // Only one digit is read, so "+12" takes 1 and the '2' then reaches the
                        // default case and is rejected.
                        charge *= Character.getNumericValue(atAr[idx]);
                        idx++;
                    } else {
                        // Repeated signs are counted. Example: "--" gives a charge of -2 after the
                        // sign is applied.
                        while ((idx < atAr.length) && (atAr[idx] == sign)) {
                            charge++;
                            idx++;
                        }
                    }
                }
                if (sign == '-') {
                    charge *= -1;
                }
                atomicCharge = Optional.of(charge);
                break;
            case ':':
                idx++;
                num = getUnsignedNumberValue(atAr, idx);
                if (num > -1) {
                    classValue = Optional.of(num);
                }
                // Everything after the class number is ignored, so ':' always ends the parse.
                idx = atAr.length; //no need to get further comfomation
                break;
            // Any character not handled above rejects the whole bracket atom.
            default:
                throw new TokenizeException("Separator not found.",
                    smiles, index);
            }

        }
        // The constructor argument order differs from the order of the locals: class value first,
        // then mass.
        Atom atomToken = new AtomImpl(classValue, atomMass, atomicCharge,
            hCount, aromatic, chirality, atNum);
        // The returned fragment is the raw bracket text, which can differ from the normalised
        // output of toString.
        return SmiFragmentImpl.getSmiFragment(frag, atomToken);
    }

    /**
     * Returns a new AtomImpl instance with the
     * aromaticity changed to passed value.
     * @param aromatic defines whether the atom should be aromatic or not
     * @return new AtomImpl instance with the value passed
     */
    public AtomImpl asAromatic(final boolean aromatic) {
        return new AtomImpl(this.classValue, this.atomicWeight,
            this.atomicCharge, this.hCount, aromatic,
            this.chirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with the atomic weight
     * changed to the value passed.
     * @param weight the new atomic weight of the atom, must not be negative
     * @return new AtomImpl instance with the atomic weight passed
     * @throws IllegalArgumentException if the value passed is negative
     */
    public AtomImpl asWeight(final int weight) {
        if (weight < 0) {
            throw new IllegalArgumentException("Invalid atomic weight "
                + weight);
        }
        return new AtomImpl(this.classValue, Optional.of(weight),
            this.atomicCharge, this.hCount, this.aromatic,
            this.chirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with the charge
     * changed to the value passed.
     * @param charge the new charge of an atom, can be any integer
     * @return new AtomImpl instance with the atomic charge passed
     */
    public AtomImpl asCharge(final int charge) {
        Optional<Integer> newCharge;
        if (charge == 0) {
            // Zero charge is stored as absent, so toString never writes "+0".
            newCharge = Optional.absent();
        } else {
            newCharge = Optional.of(charge);
        }
        return new AtomImpl(this.classValue, this.atomicWeight,
            newCharge, this.hCount, this.aromatic,
            this.chirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with the chirality
     * changed to the value passed.
     * @param chiral the new chirality of the atom.
     * Chirality format starts with '@'
     * @return new AtomImpl instance with the chirality passed
     */
    public AtomImpl asChiral(final String chiral) {
        checkNotNull(chiral);
        if (chiral.isEmpty() || !chiral.startsWith("@")) {
            throw new IllegalArgumentException(
                "given chirality is not valid: \"" + chiral + "\"");
        }
        final Optional<String> newChirality = Optional.of(chiral);
        return new AtomImpl(this.classValue, this.atomicWeight,
            this.atomicCharge, this.hCount, this.aromatic,
            newChirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with absent chirality.
     * @return new AtomImpl instance with the absent chirality
     */
    public AtomImpl asChiralAbsent() {
        final Optional<String> newChirality = Optional.absent();
        return new AtomImpl(this.classValue, this.atomicWeight,
            this.atomicCharge, this.hCount, this.aromatic,
            newChirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with the class value
     * changed to the value passed.
     * @param classValue the new class value of an atom, must not be negative
     * @return new AtomImpl instance with the class value passed
     * @throws IllegalArgumentException if the value passed is negative
     */
    public AtomImpl asClassValue(final int classValue) {
        if (classValue < 0) {
            throw new IllegalArgumentException("Invalid class value "
                + classValue);
        }
        return new AtomImpl(Optional.of(classValue), this.atomicWeight,
            this.atomicCharge, this.hCount, this.aromatic,
            this.chirality, this.atomicNumber);
    }

    /**
     * Returns a new AtomImpl instance with the hydrogen count
     * changed to the value passed.
     * @param hCount the new atomic hydrogen count of an atom, must not be negative
     * @return new AtomImpl instance with the hydrogen count passed
     * @throws IllegalArgumentException if the value passed is negative
     */
    public AtomImpl asHcount(final int hCount) {
        if (hCount < 0) {
            throw new IllegalArgumentException("Invalid H count "
                + hCount);
        }
        Optional<Integer> newHCount = Optional.absent();
        // An H count of 0 is stored as absent, so it is dropped from the output instead of written
        // as "H0".
        if (hCount > 0) {
            newHCount = Optional.of(hCount);
        }
        return new AtomImpl(this.classValue, this.atomicWeight,
            this.atomicCharge, newHCount, this.aromatic,
            this.chirality, this.atomicNumber);
    }

    @Override
    public String getFragment() {
        return toString();
    }

    @Override
    public void accept(final SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.atom(this);
    }

    @Override
    public boolean isInAromaticRing() {
        return this.aromatic;
    }

    @Override
    public int getAtomicNumber() {
        return this.atomicNumber;
    }

    /**
     * The atom class can be a non-negative number only.
     */
    @Override
    public Optional<Integer> getClassValue() {
        // Returns the stored Optional unchanged; both branches give the same result.
        if (this.classValue.isPresent()) {
            return this.classValue;
        }
        return Optional.absent();
    }

    @Override
    public Optional<Integer> getWeight() {
        return this.atomicWeight;
    }

    @Override
    public Optional<Integer> hCount() {
        return this.hCount;
    }

    @Override
    public Optional<Integer> getCharge() {
        return this.atomicCharge;
    }

    @Override
    public Optional<String> getChiral() {
        return this.chirality;
    }

    @Override
    public int hashCode() {
        // The fragment is built from toString, so every hashCode call rebuilds the whole string.
        return Objects.hashCode(getFragment(),
                                          this.classValue,
                                          this.hCount,
                                          this.chirality,
                                          this.atomicCharge,
                                          this.atomicWeight,
                                          this.isInAromaticRing(),
                                          this.getAtomicNumber());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final AtomImpl other = (AtomImpl) obj;
        // Checking hashes first gives a quick reject, but it costs two string builds.
        if (this.hashCode() != other.hashCode()) {
            return false;
        }
        if (this.getFragment().equals(other.getFragment())
                && (this.getAtomicNumber() == other.getAtomicNumber())
                && this.getWeight().equals(other.getWeight())
                && this.hCount().equals(other.hCount())
                && this.getCharge().equals(other.getCharge())
                && this.getChiral().equals(other.getChiral())
                && this.getClassValue().equals(other.getClassValue())
                && (this.isInAromaticRing() == other.isInAromaticRing())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Output order is mass, symbol, chirality, H, charge, class. This matches parse,
        // which reads chirality before H and charge.
        StringBuffer out = new StringBuffer();
        out.append("[");
        if (this.getWeight().isPresent()) {
            out.append(this.getWeight().get().toString());
        }
        if (this.atomicNumber == 0) {
            out.append("*");
        } else {
            // Symbols are listed from atomic number 1, hence the minus one.
            String symbol = getSmiAtomSymbols().get(this.atomicNumber - 1);
            out.append(this.aromatic ? symbol.toLowerCase() : symbol);
        }
        if (this.getChiral().isPresent()) {
            out.append(this.getChiral().get());
        }
        if (this.hCount().isPresent()) {
            out.append("H");
            if (this.hCount().get().intValue() != 1) {
                out.append(this.hCount().get().toString());
            }
        }
        if (this.getCharge().isPresent()) {
            int charge = this.getCharge().get().intValue();
            if (charge > 0) {
                out.append("+");
            } else {
                out.append("-");
            }
            // A charge of magnitude 1 is written as the sign alone. Example: -1 gives "-", and +3
            // gives "+3".
            if (Math.abs(charge) > 1) {
                out.append(Math.abs(charge));
            }
        }
        if (this.getClassValue().isPresent()) {
            out.append(":");
            out.append(this.getClassValue().get());
        }
        out.append("]");
        return out.toString();
    }
}
