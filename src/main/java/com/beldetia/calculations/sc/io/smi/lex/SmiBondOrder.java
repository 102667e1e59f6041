/*
 * Bond orders, each with an integer code and twice its valence contribution; AROMATIC counts 3,
 * one and a half bonds, but its integer code is 4.
 */
package com.beldetia.calculations.sc.io.smi.lex;

public enum SmiBondOrder {
    SINGLE {public int asInteger() {return 1;}public int asTwiceValence() {return 2;}}, 
    DOUBLE {public int asInteger() {return 2;}public int asTwiceValence() {return 4;}}, 
    TRIPLE {public int asInteger() {return 3;}public int asTwiceValence() {return 6;}}, 
    AROMATIC {public int asInteger() {return 4;}public int asTwiceValence() {return 3;}};
    
    public abstract int asInteger();
    public abstract int asTwiceValence();
}
