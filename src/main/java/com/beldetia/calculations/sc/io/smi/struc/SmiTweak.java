package com.beldetia.calculations.sc.io.smi.struc;

/**
 * Each constant names one deviation from plain SMILES hydrogen and valence rules; getDescription
 * gives a readable label for it.
 */
public enum SmiTweak {
	/**
	 * Aromatic N atoms are considered to have a normal valence of 4.
	 */
	AROMATIC_NITROGEN_VALENCE_4 {
		// Every constant overrides the abstract getDescription, so a new constant will not compile
		// without its own description.
		public String getDescription() {
			return "Aromatic N atom considered having normal valence of 4";
		}
	},
	/**
	 * Second part of <code>AROMATIC_NITROGEN_VALENCE_4</code>: an N atom with no
	 * double bonded oxygen is not considered having normal valence of 5.
	 */
	FORBIDDEN_NITROGEN_VALENCE_5_WITH_NO_DOUBLE_BONDED_OXYGEN {
		// Only meaningful together with AROMATIC_NITROGEN_VALENCE_4, as its own javadoc calls it
		// the second part of that rule.
		public String getDescription() {
			return "No double bonded oxygen is connected to N atom is not considered having normal valence of 5";
		}
	},
	/**
	 * Aromatic phosphor atoms are not considered to have additional implicit 
	 * H atom. 
	 */
	NO_ADDITIONAL_IMPLICIT_H_ON_AROMATIC_PHOSPOR {
		public String getDescription() {
			return "No additional implicit H added to aromatic phosphor";
		}
	},
	/**
	 * Aromatic sulphur atoms are not considered to have additional implicit 
	 * H atom. 
	 */
	NO_ADDITIONAL_IMPLICIT_H_ON_AROMATIC_SULPHUR {
		public String getDescription() {
			return "No additional implicit H added to aromatic sulphur";
		}
	},
	/**
	 * Consider <code>[cH2+]</code> as having only 
	 * one implicit H.
	 */
	SINGLE_IMPLICIT_H_ON_CHARGED_AROMATIC_CARBON {
		public String getDescription() {
			return "Consider [cH2+] having only one implicit H";
		}
	},
	/**
	 * Consider <code>[cH+]</code> and <code>[nH+]</code> with three neighbors having 
	 * 0 implicit H.
	 */
	NO_IMPLICIT_H_ON_CHARGED_AROMATIC_NITROGENE_OR_CARBON_WITH_THREE_NEIGHBORS {
		// Both charged aromatic C and N with three neighbors end up with no implicit H, even when
		// written with an explicit H.
		public String getDescription() {
			return "Consider [cH+] and [nH+] with three neighbors having 0 implicit H";
		}
	},
	/**
	 * Consider <code>[S@H], [S@@H], [N@H] and [N@@H]</code> with three single 
	 * bonded neighbor, having 0 implicit H.
	 */
	NO_IMPLICIT_H_ON_CHIRAL_SULPHUR_OR_NITROGENE_WITH_THREE_SINGLE_BONDED_NEIGHBORS {
		// Only single bonded neighbors count here; a chiral S or N with a multiple bond is outside
		// this rule.
		public String getDescription() {
			return "Consider [S@H], [S@@H], [N@H], [N@@H] with three single bonded neighbor as having 0 implicit H";
		}
	},
	/**
	 * Consider <code>[nH-]</code> with two neighbors as having 0 implicit H.
	 */
	NO_IMPLICIT_H_ON_CHARGED_AROMATIC_NITROGENE_WITH_TWO_NEIGHBORS {
		public String getDescription() {
			return "Consider [nH-] with two neighbors as having 0 implicit H";
		}
	},
	/**
	 * Consider <code>[Si@]</code> and <code>[Si@@]</code> with three neighbors 
	 * as having 1 implicit H.
	 */
	IMPLICIT_H_ON_CHIRAL_SI {
		public String getDescription() {
			return "Added implicit H for chiral Silicium atoms having 3 neighbors";
		}
	},
	/**
	 * Consider <code>[Si@H]</code> and <code>[Si@@H]</code> with two neighbors as 
	 * having 2 implicit Hs.
	 */
	TWO_IMPLICIT_H_ON_CHIRAL_SI {
		// Differs from IMPLICIT_H_ON_CHIRAL_SI by neighbor count: two neighbors with an explicit H
		// give two implicit Hs, three neighbors without H give one.
		public String getDescription() {
			return "Added another implicit H for chiral Silicium ([Si@H] / [Si@@H]) atoms having 2 neighbors";
		}
	},
	/**
	 * Consider <code>[As@]</code> and <code>[As@@]</code> with three neighbors 
	 * as having 1 implicit H.
	 */
	IMPLICIT_H_ON_CHIRAL_AS {
		public String getDescription() {
			return "Added implicit H for chiral Arsenic atoms having 3 neighbors";
		}
	},
	/**
	 * Adds an implicit H to <code>[P@]</code> and <code>[P@@]</code> having four
	 * single bonded neighbors.
	 */
	IMPLICIT_H_ON_CHIRAL_P_WITH_FOUR_SINGLE_BONDED_NEIGHBORS {
		public String getDescription() {
			return "Added implicit H for [P@] / [P@@] having 4 single bonded neighbors";
		}
	},
	/**
	 * Aromatic atoms bonded with implicit single bond, typically biphenyl.
	 */
	IMPLICIT_SINGLE_BONDED_AROMATIC_ATOMS {
		public String getDescription() {
			// Unlike the other constants this concerns bonds rather than hydrogen counts.
			return "Aromatic atoms bonded by implicit single bond (typical case is biphenyl)";
		}
	},
	/**
	 * The lone semicolon ends the constant list so the abstract method can follow.
	 */
	;
	
	public abstract String getDescription();
}
