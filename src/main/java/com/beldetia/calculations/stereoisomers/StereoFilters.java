package com.beldetia.calculations.stereoisomers;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;

import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Consumer;

/**
 * Utility class for providing {@link AbstractStereoFilter} implementations for
 * {@link StereoisomerIterator}
 */
public class StereoFilters {

  /**
   * Only UNKNOWN and WIGGLY count as undefined for each center kind; R, S, cis, trans and the like
   * count as defined and are filtered out where this set is checked.
   */
  private static final CIPValue[] SET_VALUES = new CIPValue[] {
      TetrahedralStereoIUPACValue.UNKNOWN,
      TetrahedralStereoIUPACValue.WIGGLY,
      CisTransStereoIUPACValue.UNKNOWN,
      CisTransStereoIUPACValue.WIGGLY,
      AxialStereoIUPACValue.UNKNOWN,
      AxialStereoIUPACValue.WIGGLY,
      AtropStereoIUPACValue.UNKNOWN,
      AtropStereoIUPACValue.WIGGLY
  };

  /**
   * Held in a HashSet so each visit is a single membership test against the values of the four
   * enum kinds.
   */
  private static final HashSet<CIPValue> UNKNOWN_STEREO =
      new HashSet<>(Arrays.asList(SET_VALUES));

  private StereoFilters() {}

  /**
   * The {@code stereoisomerFilter} filter permits only stereocenters/stereodoublebonds
   * which have unknown stereo configuration.
   * <p>
   * Stereocenter with known stereo configuration will have the defined configuration on each
   * generated stereoisomer.
   * <p>
   * Stereocenter with unknown stereo configuration will have every possible configuration on
   * the generated stereoisomers
   * @return {@code stereoisomer filter}
   */
  public static AbstractStereoFilter<StereoCenter> unknownStereoFilter() {
    return new UnknownStereoFilter();
  }

  /**
   * The {@code stereoisomerFilter} filter permits only tetrahedral stereocenters
   * which have unknown stereo configuration.
   * <p>
   * Tetrahedral stereocenter with the known stereo configuration will have the defined
   * configuration on each generated stereoisomer.
   * <p>
   * Tetrahedral stereocenter with unknown stereo configuration will have every possible
   * configuration on the generated stereoisomers
   * <p>
   * Every other stereocenter type (cisTrans/axial/atrop) will behave the same as with
   * {@link #noFilter()}
   * @return {@code stereoisomer filter}
   */
  public static AbstractStereoFilter<StereoCenter> protectKnownTetrahedralFilter() {
    return new ProtectKnownTetrahedralStereoFilter();
  }

  /**
   * The {@code stereoisomerFilter} filter permits only cisTrans stereocenters
   * which have unknown stereo configuration.
   * <p>
   * CisTrans stereocenter with the known stereo configuration will have the defined
   * configuration on each generated stereoisomer.
   * <p>
   * CisTrans stereocenter with unknown stereo configuration will have every possible
   * configuration on the generated stereoisomers
   * <p>
   * Every other stereocenter type (tetrahedral/axial/atrop) will behave the same as with
   * {@link #noFilter()}
   * @return {@code stereoisomer filter}
   */
  public static AbstractStereoFilter<StereoCenter> protectKnownDoubleBondFilter() {
    return new ProtectKnownCisTransStereoFilter();
  }

  /**
   * The {@code stereoisomerFilter} filter permits every stereocenter.
   *
   * @return {@code stereoisomer filter}
   */
  public static AbstractStereoFilter<StereoCenter> noFilter() {
    // Every visit method forwards the center, so all centers become modifiable and even defined
    // configurations get enumerated.
    return new AbstractStereoFilter<>() {

      @Override
      protected StereoCenterVisitor createVisitor(Consumer<StereoCenter> consumer) {

        return new StereoCenterVisitor() {
          @Override
          public void visitTH(TetrahedralStereoCenter tetrahedralStereoCenter) {
            consumer.accept(tetrahedralStereoCenter);
          }

          @Override
          public void visitCT(CisTransStereoCenter cisTransStereoCenter) {
            consumer.accept(cisTransStereoCenter);
          }

          @Override
          public void visitAx(AxialStereoCenter axialStereoCenter) {
            consumer.accept(axialStereoCenter);
          }

          @Override
          public void visitAt(AtropStereoCenter atropStereoCenter) {
            consumer.accept(atropStereoCenter);
          }
        };
      }
    };
  }

  /**
   * Passes on centers of every kind only when their CIP value is in UNKNOWN_STEREO, so defined
   * configurations stay fixed on every generated isomer.
   */
  private static class UnknownStereoFilter extends AbstractStereoFilter<StereoCenter> {

    @Override
    protected StereoCenterVisitor createVisitor(
        Consumer<StereoCenter> consumer) {

      return new StereoCenterVisitor() {
        @Override
        public void visitTH(TetrahedralStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            consumer.accept(sc);
          }
        }

        @Override
        public void visitCT(CisTransStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            consumer.accept(sc);
          }
        }

        @Override
        public void visitAx(AxialStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            consumer.accept(sc);
          }
        }

        @Override
        public void visitAt(AtropStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            consumer.accept(sc);
          }
        }
      };
    }
  }

  /**
   * Only tetrahedral centers are screened by UNKNOWN_STEREO; cis-trans, axial and atrop centers
   * are always passed on, as in noFilter.
   */
  private static class ProtectKnownTetrahedralStereoFilter extends AbstractStereoFilter<StereoCenter> {

    @Override
    protected StereoCenterVisitor createVisitor(
        Consumer<StereoCenter> stereoCenterConsumer) {

      return new StereoCenterVisitor() {
        @Override
        public void visitTH(TetrahedralStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            stereoCenterConsumer.accept(sc);
          }
        }

        @Override
        public void visitCT(CisTransStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }

        @Override
        public void visitAx(AxialStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }

        @Override
        public void visitAt(AtropStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }
      };
    }
  }

  /**
   * Mirror of the tetrahedral filter: only cis-trans centers are screened, while tetrahedral,
   * axial and atrop centers always pass.
   */
  private static class ProtectKnownCisTransStereoFilter extends AbstractStereoFilter<StereoCenter> {

    @Override
    protected StereoCenterVisitor createVisitor(
        Consumer<StereoCenter> stereoCenterConsumer) {

      return new StereoCenterVisitor() {
        @Override
        public void visitTH(TetrahedralStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }

        @Override
        public void visitCT(CisTransStereoCenter sc) {
          if (UNKNOWN_STEREO.contains(sc.getCIPValue())) {
            stereoCenterConsumer.accept(sc);
          }
        }

        @Override
        public void visitAx(AxialStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }

        @Override
        public void visitAt(AtropStereoCenter sc) {
          stereoCenterConsumer.accept(sc);
        }
      };
    }
  }
}
