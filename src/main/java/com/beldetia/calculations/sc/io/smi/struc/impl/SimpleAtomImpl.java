package com.beldetia.calculations.sc.io.smi.struc.impl;

import com.beldetia.calculations.sc.io.smi.lex.Asterix;
import com.beldetia.calculations.sc.io.smi.lex.Atom;
import com.beldetia.calculations.sc.io.smi.struc.SimpleAtom;

/**
 * Specified fields keep what the SMILES text said, with Integer.MIN_VALUE or "" marking absence,
 * while implicith holds the working count, which may be changed later.
 */
public final class SimpleAtomImpl implements SimpleAtom {
	final int atno;
	int implicith;
	final int specifiedCharge; //Integer.MIN_VALUE if none
	final int specifiedImplicith; //Integer.MIN_VALUE if none
	final int specifiedMass; //Integer.MIN_VALUE if none
	final boolean specifiedAromatic;
	final String specifiedChiral; //"" if none

	/**
	 * Creates a new SimpleAtomImpl instance from another SimpleAtom object with new implicit h count
	 * @param atom
	 * @param newImplicitH
	 */
	public SimpleAtomImpl(SimpleAtom atom,int newImplicitH) {
		this.atno=atom.getAtno();
		// Only the working count is replaced; all specified values are carried over so later code
		// can still tell what the input said.
		this.implicith=newImplicitH;
		this.specifiedCharge=atom.getSmilesSpecifiedCharge();
		this.specifiedImplicith =atom.getSmilesSpecifiedImplicitHCount();
		this.specifiedMass=atom.getSmilesSpecifiedMass();
		this.specifiedAromatic=atom.isSmilesSpecifiedAromatic();
		this.specifiedChiral=atom.getSmilesSpecifiedChiral();
	}
	/**
	 * Creates a new instance using SMILES atom information
	 * @param atom
	 */
	public SimpleAtomImpl(Atom atom){
		atno=atom.getAtomicNumber();
		// With no H count written, the working count starts at 0 while specifiedImplicith records
		// MIN_VALUE, so the two can differ.
		implicith=atom.hCount().or(0);
		specifiedAromatic=atom.isInAromaticRing();
		specifiedCharge=atom.getCharge().or(Integer.MIN_VALUE);
		specifiedImplicith =atom.hCount().or(Integer.MIN_VALUE);
		specifiedMass=atom.getWeight().or(Integer.MIN_VALUE);
		specifiedChiral=atom.getChiral().or("");		
	}
	/**
	 * Creates a new instance with given atno and aromatic true/false
	 * @param atno
	 * @param aromatic
	 */
	public SimpleAtomImpl(int atno,boolean aromatic){
		this.atno=atno;
		// -1 marks an implicit H count not yet determined, unlike 0 used for parsed and pseudo
		// atoms.
		implicith=-1;
		specifiedCharge=Integer.MIN_VALUE;
		specifiedImplicith =Integer.MIN_VALUE;
		specifiedMass=Integer.MIN_VALUE;
		specifiedAromatic=aromatic;
		specifiedChiral="";
	}
	/**
	 * Creates a pseudo atom (*) from asterix
	 * @param asterix
	 */
	public SimpleAtomImpl(Asterix asterix) {
		atno=asterix.getAtomicNumber();
		// Pseudo atoms never get implicit hydrogens, and nothing about them counts as specified.
		implicith=0;
		specifiedCharge=Integer.MIN_VALUE;
		specifiedImplicith =Integer.MIN_VALUE;
		specifiedMass=Integer.MIN_VALUE;
		specifiedAromatic=false;
		specifiedChiral="";
		
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSmilesSpecifiedAromatic() {
		return specifiedAromatic;
	}
	/**
	 * Sets implicit h count
	 * @param hc
	 */
	public void setImplicitHCount(int hc){
		// No range check; any value, including -1, is stored as given.
		implicith=hc;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getAtno() {
		return atno;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getImplicitHcount() {
		return implicith;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getSmilesSpecifiedCharge() {
		return specifiedCharge;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getSmilesSpecifiedMass() {
		return specifiedMass;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getSmilesSpecifiedImplicitHCount() {
		return specifiedImplicith;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getSmilesSpecifiedChiral() {
		return specifiedChiral;
	}
	public String toString(){
		return "atno: "+atno+" implicit H: "+implicith+", specified implicith: " +specifiedImplicith+", specified charge: "+
		specifiedCharge+", specified mass: "+specifiedMass+", specified aromatic: "+specifiedAromatic+", specified chiral: "+specifiedChiral;
	}

}
