package beldetia.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * CLQ as cxcalc and cxtrain query it.
 */
class CLQTest {

    @Test
    void generalOptionsThenInputs() throws ArgumentException {
        CLQ clq = new CLQ(new String[] {"-S", "-t", "myLOGP", "-N", "ih", "--log-level", "warning",
                "mols.sdf", "CCO"}, null);
        assertNull(clq.lookup("--log", "--log", 2, false, false));
        assertEquals("warning", clq.lookup("--log-level", "--log-level", 2, false, false).getString());
        assertEquals("ih", clq.lookup("-N", "--do-not-display", "", 2, false, false).getString());
        assertNull(clq.lookup("-s", "--single-test-mode", "", 1, false, false));
        assertNotNull(clq.lookup("-S", "--sdf-output", "", 1, false, false));
        assertEquals("myLOGP", clq.lookup("-t", "--tag", "", 2, false, false).getString());
        assertNull(clq.lookup("-o", "--output", "", 2, false, false));
        assertEquals("mols.sdf", clq.notUsed());
        assertEquals("CCO", clq.notUsed());
        assertNull(clq.notUsed());
    }

    @Test
    void pluginAndCalculatorOptions() throws ArgumentException {
        // plugin parameters "l=lower;b=flag:false": a boolean option takes only true or false
        CLQ clq = new CLQ(new String[] {"-l", "-2", "--flag", "c1ccccc1"}, null);
        assertEquals("-2", clq.lookup("-l", "--lower", "", 2, false, false, null).getString());
        assertEquals(0, clq.lookup("-b", "--flag", "", 2, false, false, "true|false").size());
        assertEquals("c1ccccc1", clq.notUsed());
        clq = new CLQ(new String[] {"-b", "false"}, null);
        assertEquals("false", clq.lookup("-b", "--flag", "", 2, false, false, "true|false").getString());
        // a calculator flag is tried with a value first, then bare
        clq = new CLQ(new String[] {"CCO", "--flag"}, null);
        assertNull(clq.lookup("--flag", "--flag", 2, false, false));
        assertNotNull(clq.lookup("--flag", "--flag", 1, false, false));
        assertEquals("CCO", clq.notUsed());
    }

    @Test
    void cxtrainPositionalAndNumber() throws ArgumentException {
        CLQ clq = new CLQ(new String[] {"logp", "-i", "id"}, null);
        assertEquals("logp", clq.lookup(0, 1, "", true, false).name());
        clq = new CLQ(new String[] {"-i", "id", "set.sdf", "-H", "7.4"}, null);
        assertEquals("id", clq.lookup("-i", "--training-id", "", 2, false, false).getString());
        assertEquals("set.sdf", clq.notUsed());
        assertEquals(7.4, clq.lookup("-H", "--pH", "", false, false).getDouble());
    }

    @Test
    void unknownOptionAndBadValue() throws ArgumentException {
        CLQ clq = new CLQ(new String[] {"-x", "CCO", "-H", "abc", "-o"}, null);
        CLQ.Parameter ph = clq.lookup("-H", "--pH", "", false, false);
        assertThrows(ArgumentException.class, ph::getDouble);
        assertNull(clq.lookup("-o", "--output", "", 2, false, false));
        assertThrows(ArgumentException.class, clq::notUsed);
        assertEquals("CCO", clq.notUsed());
        assertThrows(ArgumentException.class, clq::notUsed);
    }
}
