package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;

import com.beldetia.calculations.stereoanal.StereoConstants;
import com.beldetia.calculations.stereoanal.StereoConstants.StereoValue.TetrahedralStereo;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Immutable class representing valid tetrahedral stereocenter
 */
@Beta
@PublicApi
public class TetrahedralStereoCenter implements StereoCenter {

  private static final System.Logger LOG = System.getLogger(
      TetrahedralStereoCenter.class.getName());

  /**
   * The fields are final and attachedData is wrapped unmodifiable, but selection and
   * enhancedStereo are stored as given, so immutability holds only as far as those objects allow.
   */
  private final AtomSelection selection;
  private final TetrahedralStereoIUPACValue value;
  private final Optional<EnhancedStereo> enhancedStereo;

  private final List<AttachedData> attachedData;

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   * @param attachedData    list of {@link AttachedData}
   */
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereoIUPACValue value,
      Optional<EnhancedStereo> enhancedStereo,
      List<AttachedData> attachedData) {
    this.selection = selection;
    this.value = value;
    this.enhancedStereo = enhancedStereo;

    // The caller's list is copied before wrapping, so later changes to that list do not reach this
    // instance; a null list fails here with a NullPointerException.
    List<AttachedData> builder = new ArrayList<>();
    builder.addAll(attachedData);
    this.attachedData = Collections.unmodifiableList(builder);

    // Logging runs after every field is assigned because toString reads selection, value and
    // enhancedStereo; moving it up would log nulls or throw.
    if (LOG.isLoggable(System.Logger.Level.DEBUG))
      LOG.log(System.Logger.Level.DEBUG,
          "Constructs new instance: " + this);
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   * @param attachedData    list of {@link AttachedData}
   */
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereoIUPACValue value,
      EnhancedStereo enhancedStereo,
      List<AttachedData> attachedData) {
    // Optional.of rejects null, so a null enhancedStereo throws here; pass Optional.empty()
    // through the Optional overload instead.
    this(selection, value, Optional.of(enhancedStereo), attachedData);
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   */
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereoIUPACValue value,
      EnhancedStereo enhancedStereo) {
    this(selection, value, Optional.of(enhancedStereo), List.of());
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   */
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereoIUPACValue value) {
    // With no enhanced stereo and no attached data, the center holds an empty Optional and an
    // empty list, never null.
    this(selection, value, Optional.empty(), List.of());
  }


  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   * @param attachedData    list of {@link AttachedData}
   * @deprecated Use {@link #TetrahedralStereoCenter(AtomSelection, TetrahedralStereoIUPACValue, Optional, List)} instead
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereo value,
      Optional<EnhancedStereo> enhancedStereo,
      List<AttachedData> attachedData) {
    // Legacy values pass through toIUPAC first, so anything other than EVEN, ODD, UNKNOWN or
    // WIGGLY throws IllegalArgumentException at construction.
    this(selection, toIUPAC(value), enhancedStereo, attachedData);
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   * @param attachedData    list of {@link AttachedData}
   * @deprecated Use {@link #TetrahedralStereoCenter(AtomSelection, TetrahedralStereoIUPACValue, EnhancedStereo, List)} instead
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereo value,
      EnhancedStereo enhancedStereo,
      List<AttachedData> attachedData) {
    this(selection, toIUPAC(value), Optional.of(enhancedStereo), attachedData);
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @param enhancedStereo  enhanced stereo
   * @deprecated Use {@link #TetrahedralStereoCenter(AtomSelection, TetrahedralStereoIUPACValue, EnhancedStereo)} instead
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereo value,
      EnhancedStereo enhancedStereo) {
    this(selection, toIUPAC(value), Optional.of(enhancedStereo), List.of());
  }

  /**
   * Construct new {@link TetrahedralStereoCenter}
   *
   * @param selection       Index of the atom, and indexes of its neighbors
   * @param value           configuration
   * @deprecated Use {@link #TetrahedralStereoCenter(AtomSelection, TetrahedralStereoIUPACValue)} instead
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public TetrahedralStereoCenter(
      AtomSelection selection,
      TetrahedralStereo value) {
    this(selection, toIUPAC(value), Optional.empty(), List.of());
  }

  @Override
  public AtomSelection getSelection() {
    return this.selection;
  }

  @Override
  public List<AttachedData> getAttachedData() {
    return this.attachedData;
  }

  /**
   * Return configuration
   * @deprecated Use {@link #getCIPValue()}
   */
  @Override
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public TetrahedralStereo getValue() {
    // fromIUPAC folds R and r both into ODD, and S and s both into EVEN, so the lower-case
    // distinction is lost; any other CIP value throws IllegalArgumentException.
    return fromIUPAC(this.value);
  }

  @Override
  public TetrahedralStereoIUPACValue getCIPValue() {
    return this.value;
  }

  /**
   * Returns the enhanced stereo if available
   *
   * @return optional of {@link EnhancedStereo}
   */
  public Optional<EnhancedStereo> getEnhancedStereo() {
    return this.enhancedStereo;
  }


  @Override
  public String toString() {
    var sb = new StringBuilder();
    sb.append(StereoConstants.Type.TETRAHEDRAL);
    sb.append(' ');
    sb.append(this.selection.toString());
    sb.append(" : ");
    sb.append(this.value);
    // The enhanced stereo flag is appended only when present, e.g. a center with flag X prints as
    // the type, the selection, " : ", the value, then " (X)".
    if (this.enhancedStereo.isPresent()) {
      sb.append(" (");
      sb.append(this.enhancedStereo.get().flag());
      sb.append(')');
    }
    return sb.toString();
  }

  @Override
  public void accept(StereoCenterVisitor visitor) {
    // Double dispatch: filters decide per center type through visitTH without instanceof checks.
    visitor.visitTH(this);
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  private static TetrahedralStereoIUPACValue toIUPAC(TetrahedralStereo value) {
    return switch (value) {
      /*
       * For tetrahedral tests the sterical ordering 'even' implies the label
       * 'S' and 'odd' implies 'R'.
       */
      case EVEN -> TetrahedralStereoIUPACValue.S;
      case ODD -> TetrahedralStereoIUPACValue.R;
      case UNKNOWN -> TetrahedralStereoIUPACValue.UNKNOWN;
      case WIGGLY -> TetrahedralStereoIUPACValue.WIGGLY;
      // Unreachable while the legacy enum has only these four constants; it makes an added
      // constant fail loudly instead of mapping silently.
      default -> throw new IllegalArgumentException();
    };

  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  private static TetrahedralStereo fromIUPAC(TetrahedralStereoIUPACValue value) {
    return switch (value) {
      /*
       * For tetrahedral tests the sterical ordering 'even' implies the label
       * 'S' and 'odd' implies 'R'.
       */
      case R, r -> TetrahedralStereo.ODD;
      case S, s -> TetrahedralStereo.EVEN;
      case UNKNOWN -> TetrahedralStereo.UNKNOWN;
      case WIGGLY -> TetrahedralStereo.WIGGLY;
      // Any CIP value besides R, r, S, s, UNKNOWN and WIGGLY has no legacy counterpart and throws.
      default -> throw new IllegalArgumentException();
    };

  }
}
