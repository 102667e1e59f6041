/*
 * Keeps the full input string and the failing index alongside the message, so a caller can point
 * at the exact spot where reading stopped. Because the exception is unchecked, the parse methods
 * throw it without declaring it.
 */
package com.beldetia.calculations.sc.io.smi.lex;

/**
 * Exception thrown by tokenizers when an invalid smiles token is found.
 *
 */
public final class TokenizeException extends RuntimeException {

    private final int position;
    private final String smiles;

    public TokenizeException(String message, String smiles, int position) {
        super(message);
        this.smiles = smiles;
        this.position = position;

    }

    /**
     * Same as above, but also keeps the underlying cause for chained reporting.
     */
    public TokenizeException(String message, String smiles, int position, Throwable cause) {
        super(message, cause);
        this.smiles = smiles;
        this.position = position;
    }

    public String getSmiles() {
        return smiles;
    }

    public int getPosition() {
        return position;
    }

}
