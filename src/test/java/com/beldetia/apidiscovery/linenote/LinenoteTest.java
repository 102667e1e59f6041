/*
 * Builds a Linenote parser with a simple choice, an enum choice and two DTO choices, then checks
 * parsing, the parameter descriptions and rejections. A command is a label followed by
 * comma-separated name: value pairs, where a bare name sets a boolean to true, and DTO fields left
 * out keep their initial values.
 */
package com.beldetia.apidiscovery.linenote;

import com.beldetia.apidiscovery.ParameterSetMode;
import com.beldetia.apidiscovery.annotations.Description;
import com.beldetia.apidiscovery.annotations.Parameter;
import com.beldetia.apidiscovery.annotations.Parametrized;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LinenoteTest {

    enum Speed {
        /**
         * The constant is matched by its shortName, and values() lists quick instead of FAST.
         */
        @Description(shortName = "quick", name = "Quick", description = "the quick one")
        FAST,
        SLOW
    }

    @Parametrized(parameterSetMode = ParameterSetMode.FIELD)
    static class Dto {
        /**
         * Parameters are listed by order, not by declaration, and shortName renames count to n.
         */
        @Parameter(order = 2)
        @Description(shortName = "n", name = "count", description = "how many")
        int count = 1;
        @Parameter(order = 1)
        boolean verbose = false;
        /**
         * maxDouble is reported through the parameter's valueParser.
         */
        @Parameter(order = 3, maxDouble = 1.0)
        double ratio = 0.5;
        @Parameter(order = 4)
        String name = "x";
        @Parameter(order = 5)
        Speed speed = Speed.SLOW;
    }

    /**
     * Filled through its size method rather than the field, as 7 parsed into size 70 shows.
     */
    public static class SetterDto {
        @Parameter(order = 1)
        private long size = 3;

        public void size(long size) {
            this.size = size * 10;
        }
    }

    private final Linenote<String> linenote = Linenotes.<String>builder()
            .addSimpleChoice("plain", "a simple choice", () -> "plain!")
            .addEnumChoice(Speed.class, s -> "enum " + s)
            .addDtoChoice("dto", "a DTO choice", Dto::new,
                    d -> d.count + " " + d.verbose + " " + d.ratio + " " + d.name + " " + d.speed)
            .addDtoChoice("setter", "through a setter", SetterDto::new, d -> "size " + d.size)
            .build();

    @Test
    void parsesChoices() {
        assertEquals("plain!", linenote.parse("plain"));
        assertEquals("enum FAST", linenote.parse("quick"));
        // A constant without @Description is matched by its name.
        assertEquals("enum SLOW", linenote.parse("SLOW"));
        // Enum values match regardless of case (Fast gives FAST), and a value may contain spaces
        // (name: a b).
        assertEquals("3 true 0.25 a b FAST", linenote.parse("dto, n: 3, verbose, ratio: 0.25, name: a b, speed: Fast"));
        // missing parameters take the DTO's initial values
        assertEquals("1 false 0.5 x SLOW", linenote.parse("dto"));
        assertEquals("size 70", linenote.parse("setter, size: 7"));
    }

    @Test
    void describesParameters() {
        ChoiceDescriptor dto = linenote.choiceDescriptors().stream()
                .filter(d -> d.getLabel().equals("dto")).findFirst().get();
        // The order values 1 to 5 decide the list, so verbose comes first although declared
        // second.
        assertEquals("[verbose, n, ratio, name, speed]", dto.getParameters().stream().map(p -> p.getName()).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(java.util.Arrays.asList("quick", "SLOW"), dto.getParameters().get(4).valueParser().values().get());
        assertEquals(1.0, dto.getParameters().get(2).valueParser().maxDouble().get());
    }

    @Test
    void rejectsUnknownCommandAndParameter() {
        assertThrows(IllegalArgumentException.class, () -> linenote.parse("nothing"));
        // An unknown parameter name is rejected, as is an enum value matching no constant.
        assertThrows(IllegalArgumentException.class, () -> linenote.parse("dto, width: 3"));
        assertThrows(IllegalArgumentException.class, () -> linenote.parse("dto, speed: medium"));
        // A duplicate label is rejected by the builder when added, before build.
        assertThrows(IllegalArgumentException.class, () -> Linenotes.<String>builder()
                .addSimpleChoice("a", "", () -> "").addSimpleChoice("a", "", () -> ""));
    }
}
