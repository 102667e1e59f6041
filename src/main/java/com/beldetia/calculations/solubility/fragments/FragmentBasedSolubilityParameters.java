/*
 * Holds the coefficients of the fragment-based solubility model: a constant term, the coefficient
 * of the mass correction, the coefficient of the hydrophobic-carbon correction, and a fragment
 * list paired by position with a list of per-fragment contributions. The no-argument constructor
 * supplies built-in values, and the other constructor requires the two lists to have equal length.
 * readFromJson and writeToJson convert the whole object with Gson, using FragmentAdapter to store
 * each fragment as its SMARTS strings joined into one JSON string.
 */
package com.beldetia.calculations.solubility.fragments;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FragmentBasedSolubilityParameters {

    private final double constant;
    private final double sqrtMassContribution;
    private final double hydrophobicCarbonContribution;
    /**
     * Index k of fragments pairs with index k of fragmentContributions; the calculator consumes
     * both lists in step, so their orders must match.
     */
    private final List<Fragment> fragments;
    private final List<Double> fragmentContributions;

    private static final double DEFAULT_CONSTANT = 0.5282;
    /**
     * Feeds the correction that multiplies this value by the squared molecular mass.
     */
    private static final double DEFAULT_SQRT_MOL_MASS_CONTR = 7.840E-06;
    private static final double DEFAULT_HIDROPHOBIC_C_CONTR = -0.2286;
    /**
     * Order matters because the atomtypizer lets a later matching fragment replace an earlier one,
     * so more specific patterns follow broader ones. For an ethane carbon, the first three
     * fragments all match and the third is kept, giving that carbon the third contribution,
     * -0.4105. These fragments are parsed when the class initializes, so an unreadable SMARTS here
     * makes class initialization fail.
     */
    private static final List<com.beldetia.calculations.solubility.fragments.Fragment> DEFAULT_FRAGMENTS = Arrays.asList(
            Fragment.fromSmarts("[CX4;H4]", "[CX4;H3]"),
            Fragment.fromSmarts("[CX4;H3][#6]"),
            Fragment.fromSmarts("[CX4;H3][CX4,c,F,Cl,Br,I]"),
            Fragment.fromSmarts("[CX4;H3][CX3,c,F,Cl,Br,I]=[#8,#7]"),
            Fragment.fromSmarts("[CX4;H3][CX4,c,F,Cl,Br,I]~[#8,#7]"),
            Fragment.fromSmarts("[CX4;H2]"),
            Fragment.fromSmarts("[CX4;H2][#6]"),
            Fragment.fromSmarts("[CX4;H2]([#6])[#6]"),
            Fragment.fromSmarts("[CX4;H2]([#6X4,c,F,Cl,Br,I])[#6X4,c,F,Cl,Br,I]"),
            Fragment.fromSmarts("[CX4;H2][#6]=[#8,#7]"),
            Fragment.fromSmarts("[CX4;H2][CX4,c,F,Cl,Br,I]~[#8,#7]"),
            Fragment.fromSmarts("[CX4;H2]([CX4,c,F,Cl,Br,I])[CX4,c,F,Cl,Br,I]~[#8,#7]"),
            Fragment.fromSmarts("[CX4;H2]-[OH,NH2,NH]"),
            Fragment.fromSmarts("[CX4;H]"),
            Fragment.fromSmarts("[CX4;H]([#6])[#6]"),
            Fragment.fromSmarts("[CX4;H]([#6])([#6])[#6]"),
            Fragment.fromSmarts("[CX4;H]([#6X4,c,F,Cl,Br,I])([#6X4,c,F,Cl,Br,I])[#6X4,c,F,Cl,Br,I]"),
            Fragment.fromSmarts("[CX4;H1]-[OH,NH2,NH]"),
            Fragment.fromSmarts("[CX4;H0]", "[CX4;H0][#6]", "[CX4;H0]([#6])[#6]"),
            Fragment.fromSmarts("[CX4;H0]([#6])([#6])[#6]"),
            Fragment.fromSmarts("[CX4;H0]([#6])([#6])([#6])[#6]", "[CX4;H0]([#6X4,c])([#6X4,c])([#6X4,c])[#6]",
                    "[CX4;H0]([#6X4,c])([#6X4,c])([#6X4,c])[#6X4,c]"),
            Fragment.fromSmarts("[C;H2]=*"),
            Fragment.fromSmarts("[C;H1]=*"),
            Fragment.fromSmarts("[C;H0]=*"),
            Fragment.fromSmarts("[C;H1]=O"),
            Fragment.fromSmarts("[C;H0]=O"),
            Fragment.fromSmarts("[C;r]=O"),
            Fragment.fromSmarts("C(=C)=C", "C#*"),
            Fragment.fromSmarts("[c;H1](~c)~c"),
            Fragment.fromSmarts("[c;H1;r6](~c)~c"),
            Fragment.fromSmarts("[c;H1](~c)~[a;!c]"),
            Fragment.fromSmarts("[c;H1](~[a;!c])~[a;!c]"),
            Fragment.fromSmarts("[c;H0](~[a;!c])~[a;!c]"),
            Fragment.fromSmarts("[c;H0](~[!#6])(~[a;!c])~[a;!c]"),
            Fragment.fromSmarts("[c;H0](~*)(~c)~c", "[c;H0](~C)(~c)~[a;!c]"),
            Fragment.fromSmarts("[c;H0](~[CX4,F,Cl,Br,I])(~c)~c", "[c;H0](~[CX4,F,Cl,Br,I])(~c)~[a;!c]"),
            Fragment.fromSmarts("[c;H0](~c)(~[c])~c"),
            Fragment.fromSmarts("[c;H0](~[!#6;!F;!Cl])(~c)~c"),
            Fragment.fromSmarts("[c;H0](~[!#6])(~c)~[a;!c]"),
            Fragment.fromSmarts("[#8;H1]"),
            Fragment.fromSmarts("[#8;H1]C"),
            Fragment.fromSmarts("[#8;H0]"),
            Fragment.fromSmarts("[#8;H0]C=O"),
            Fragment.fromSmarts("[#8;H0]([#6X4])[#6X4]"),
            Fragment.fromSmarts("[#8]=C", "[#8]=c"),
            Fragment.fromSmarts("[#8]=C([#6])[#6]", "[#8]=c([#6])[#6]"),
            Fragment.fromSmarts("[o]"),
            Fragment.fromSmarts("[OX1]~S", "[OX1]~P"),
            Fragment.fromSmarts("[OX2](*)[P]"),
            Fragment.fromSmarts("[N;H2]", "[N;H2][C]"),
            Fragment.fromSmarts("[N;H1]"),
            Fragment.fromSmarts("[N;H1]([#6X4])"),
            Fragment.fromSmarts("[N;H1]([#6X4])[#6X4]"),
            Fragment.fromSmarts("[N;H1;r]"),
            Fragment.fromSmarts("[N;H0]"),
            Fragment.fromSmarts("[N;H0]([#6X4])", "[N;H0]([#6X4])[#6X4]", "[N;H0]([#6X4])([#6X4])[#6X4]"),
            Fragment.fromSmarts("[N;H0;r]([#6X4])([#6X4])[#6X4]"),
            Fragment.fromSmarts("[n]"),
            Fragment.fromSmarts("[n]~[n]", "[n]~[*]~[n]"),
            Fragment.fromSmarts("[nH]"),
            Fragment.fromSmarts("[N]=*"),
            Fragment.fromSmarts("N#*", "N(=*)=*"),
            Fragment.fromSmarts("[NX3](O)=O", "[NX3](O)-O"),
            Fragment.fromSmarts("[S;H1]"),
            Fragment.fromSmarts("[S;H0]"),
            Fragment.fromSmarts("s", "[S;H0]1*=**=*1", "[S;H0]1*:**:*1", "[S;H0]1*=**:*1", "[S;H0]1*=*~*~*=*1",
                    "[S;H0]1*:*~*~*:*1", "[S;H0]1*=*~*~*:*1"),
            Fragment.fromSmarts("[SX3]=[OX1]", "[SX4](=[OX1])=[OX1]", "[SX3]-[OX1]", "[SX4](-[OX1])-[OX1]"),
            Fragment.fromSmarts("[PX3]", "[PX4]"),
            Fragment.fromSmarts("[F]"),
            Fragment.fromSmarts("[Cl]"),
            Fragment.fromSmarts("[Br]"),
            Fragment.fromSmarts("[I]"),
            Fragment.fromSmarts("[F]c"),
            Fragment.fromSmarts("[Cl]c"),
            Fragment.fromSmarts("[Br]c"),
            Fragment.fromSmarts("[I]c")
    );

    /**
     * This list runs parallel to DEFAULT_FRAGMENTS, with entry k as the contribution of fragment
     * k, so inserting or removing a fragment needs the same edit here at the same position.
     */
    private static final List<Double> DEFAULT_FRAGMENT_CONTRIBUTIONS = Arrays.asList(
            0.2866, -0.0742, -0.4105, 0.1806, -0.0630, 0.1994, -0.0403, -0.2097, -0.3371, 0.1688,
            0.0509, -0.0937, 0.0006, 0.1427, -0.2035, 0.0758, -0.1975, -0.3395, -0.4568, -0.4985,
            0.2270, -0.2209, -0.3339, -0.2838, -0.3105, -0.8172, -0.7767, -0.3947, -0.3975, -0.3070,
            -0.0793, -0.5253, -0.1219, -1.0834, -0.4587, -0.2338, -0.7205, -0.3813, -0.7071, 0.4236,
            0.2880, -0.3407, -0.2478, -0.3108, 0.4250, 0.2813, -0.0507, -0.1200, -0.7429, 0.1939,
            -0.0610, -0.1462, 0.0224, 0.1952, 0.2454, -0.5131, -0.0554, 0.4051, 0.1083, -0.0873,
            -0.2382, 0.1790, -0.1251, -0.6754, -1.1327, -0.6856, -0.0884, 0.6589, -0.3183, -0.7029,
            -1.0010, -1.7743, -0.4289, -0.9521, -1.3136, -1.4294
    );

    public FragmentBasedSolubilityParameters(
            double constant,
            double sqrtMassContribution,
            double hydrophobicCarbonContribution,
            List<Fragment> fragments,
            List<Double> fragmentContributions
    ) {
        // For example, three fragments with two contributions throw here before any field is set.
        if (fragments.size() != fragmentContributions.size()) {
            throw new IllegalArgumentException("Fragments and contributions count must be equal.");
        }
        this.constant = constant;
        this.sqrtMassContribution = sqrtMassContribution;
        this.hydrophobicCarbonContribution = hydrophobicCarbonContribution;
        this.fragments = fragments;
        this.fragmentContributions = fragmentContributions;
    }

    /**
     * Every default instance shares the static default lists; both come from Arrays.asList, so
     * they are fixed-size, and adding or removing elements throws UnsupportedOperationException.
     */
    public FragmentBasedSolubilityParameters() {
        this(
                DEFAULT_CONSTANT,
                DEFAULT_SQRT_MOL_MASS_CONTR,
                DEFAULT_HIDROPHOBIC_C_CONTR,
                DEFAULT_FRAGMENTS,
                DEFAULT_FRAGMENT_CONTRIBUTIONS
        );
    }

    /**
     * Gson builds the object through the no-argument constructor and then assigns the fields
     * present in the JSON, so omitted fields keep their defaults and this class's length check
     * does not run; the calculator's constructor repeats that check. FragmentAdapter reads the
     * elements of the fragments list.
     */
    public static FragmentBasedSolubilityParameters readFromJson(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Fragment.class, new FragmentAdapter())
                .create();
        return gson.fromJson(json, FragmentBasedSolubilityParameters.class);
    }

    /**
     * Serializes every instance field, with the doubles and contributions as JSON numbers and each
     * fragment as one delimited SMARTS string, so readFromJson can read the output back.
     */
    public String writeToJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Fragment.class, new FragmentAdapter())
                .create();
        return gson.toJson(this);
    }

    public double constant() {
        return constant;
    }

    public double sqrtMassContribution() {
        return sqrtMassContribution;
    }

    public double hydrophobicCarbonContribution() {
        return hydrophobicCarbonContribution;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<Fragment> fragments() {
        return fragments;
    }

    public List<Double> fragmentContributions() {
        return fragmentContributions;
    }

    private static class FragmentAdapter extends TypeAdapter<Fragment> {

        /**
         * The surrounding spaces keep the delimiter from colliding with the bare commas inside
         * SMARTS brackets such as [CX4,c,F,Cl,Br,I]; split treats it as a regular expression,
         * which here matches the literal text.
         */
        private static final String SMARTS_DELIMITER = " , ";

        @Override
        public void write(JsonWriter out, Fragment value) throws IOException {
            // A null fragment is written as JSON null and read back as null.
            if (value == null) {
                out.nullValue();
                return;
            }
            StringBuilder sb = new StringBuilder();
            // The delimiter goes only between entries, so the fragment with [PX3] and [PX4]
            // becomes "[PX3] , [PX4]".
            for (Iterator<String> it = value.smarts().iterator(); it.hasNext(); ) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(SMARTS_DELIMITER);
                }
            }
            out.value(sb.toString());
        }

        @Override
        public Fragment read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String s = in.nextString();
            // Splitting the stored string gives back the SMARTS list, and fromSmarts parses each
            // entry into a query; an unreadable SMARTS surfaces as the IllegalArgumentException
            // thrown by the fragment constructor.
            return Fragment.fromSmarts(s.split(SMARTS_DELIMITER));
        }
    }
}
