/*
 * Wraps all text from a given index to the end of a SMILES string as one token. The tokenizer uses
 * it to pass trailing text through without reading it. parse builds the token and a fragment that
 * covers that whole tail. accept hands the token to the visitor's additionalData callback.
 * Equality and hash depend only on the stored text.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class AdditionalDataImpl implements AdditionalData {

    private final String fragment;

    public AdditionalDataImpl(String fragment) {
        // Null is rejected here, so getFragment, equals and hashCode can use the text without
        // checks.
        Preconditions.checkNotNull(fragment);
        this.fragment = fragment;
    }

    @Override
    public String getFragment() {
        return fragment;
    }

    @Override
    public void accept(SmiTokenVisitor smiTokenVisior) {
        smiTokenVisior.additionalData(this);
    }

    @Override
    public String getAdditionalData() {
        return fragment;
    }

    public static SmiFragment parse(int index, String smiles) {
        // Takes everything from index to the end, so the fragment length is smiles.length() -
        // index; for "CC x" at index 2 the text is " x" with length 2.
        String fragment = smiles.substring(index, smiles.length());
        AdditionalData token = new AdditionalDataImpl(fragment);
        return new SmiFragmentImpl(fragment.length(), token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fragment);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        AdditionalDataImpl data = (AdditionalDataImpl) obj;

        if (data.getAdditionalData().equals(this.getAdditionalData())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Additional data: \"" + getAdditionalData() + "\"";
    }

}
