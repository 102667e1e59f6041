package com.beldetia.calculations.sc.io.smi.lex;

/**
 * Visits {@link SmiToken}s.
 */
public interface SmiTokenVisitor {

  /**
   * Visits an {@link Atom} token.
   *
   * @param token the token being visited
   */
  public void atom(final Atom token);

  /**
   * Visits an {@link Asterix} token.
   *
   * @param token the token being visited
   */
  public void asterix(final Asterix token);

  /**
   * Visits a {@link Bond} token.
   *
   * @param token the token being visited
   */
  public void bond(final Bond token);

  /**
   * Visits a {@link Branch} token.
   *
   * @param token the token being visited
   */
  public void branch(final Branch token);

  /**
   * Visits a {@link DisconnectedComponentSeparator} token.
   *
   * @param token the token being visited
   */
  public void disconnectedComponentSeparator(final DisconnectedComponentSeparator token);

  /**
   * Visits a {@link DoubleBondConfiguration} token.
   *
   * @param token the token being visited
   */
  public void doubleBondConfiguration(final DoubleBondConfiguration token);

  /**
   * Visits an {@link OrganicSubsetAtom} token.
   *
   * @param token the token being visited
   */
  public void organicSubsetAtom(final OrganicSubsetAtom token);

  /**
   * Visits a {@link ReactionComponentSeparator} token.
   *
   * @param token the token being visited
   */
  public void reactionComponentSeparator(final ReactionComponentSeparator token);

  /**
   * Visits a {@link Ring} token.
   *
   * @param token the token being visited
   */
  public void ring(final Ring token);

  /**
   * Visits a {@link WhiteSpaceSeparation} token.
   *
   * @param token the token being visited
   */
  public void whiteSpaceSeparation(final WhiteSpaceSeparation token);

  /**
   * Visits an {@link AdditionalData} token.
   *
   * @param token the token being visited
   */
  public void additionalData(final AdditionalData token);

}
