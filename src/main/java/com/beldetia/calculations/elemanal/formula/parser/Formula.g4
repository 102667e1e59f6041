/*
 * Molecular formulas such as "C6H12O6", "CuSO4.5H2O", "[13C]H4", "H3[O+]" or "(CH2)n".
 *
 * The build generates FormulaLexer and FormulaParser from this grammar; the listener and visitor
 * it would also generate are dropped, so the in-tree FormulaListener, FormulaBaseListener,
 * FormulaVisitor and FormulaBaseVisitor are the ones the parser's contexts call.
 */
grammar Formula;

// Fragments are split at the dot, so numbers are integers only: "CuSO4.5H2O" is CuSO4 and 5 H2O.
formula                : formulaFragment ('.' formulaFragment)* EOF ;
formulaFragment        : stoichiometricCoeff? (atomWithMultiplier | atomGroup)+ ;
stoichiometricCoeff    : number ;
// The second alternative is never taken; it keeps the atom() and number() of the older grammar
// that FormulaTreeBuilder reads.
atomGroup              : '(' (atomWithMultiplier | atomGroup)+ ')' groupMultiplier?
                       | {false}? atom number? ;
atomWithMultiplier     : atom number? ;
atom                   : SYMBOL | '[' number? SYMBOL charge? ']' ;
charge                 : ('+' | '-') number? ;
// A multiplier is a number or letters standing for one, as in "(CH2)n".
groupMultiplier        : number | LETTERS ;
number                 : INT ;
// Not reached from formula; kept for the older listener's enter/exitStoichiometricFragment.
stoichiometricFragment : stoichiometricCoeff? formulaFragment ;

SYMBOL  : [A-Z][a-z]* ;
LETTERS : [a-z]+ ;
INT     : [0-9]+ ;
