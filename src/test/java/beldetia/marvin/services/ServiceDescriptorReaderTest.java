package beldetia.marvin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceDescriptorReaderTest {

    private static List<ServiceDescriptor> read(InputStream is) {
        return ServiceDescriptorTools.getDefaultServiceDescriptorReader().readServiceDescriptors(is);
    }

    private static List<ServiceDescriptor> example() {
        return read(ServiceDescriptorReaderTest.class.getResourceAsStream("services.conf"));
    }

    @Test
    void descriptorsReadFromTheConfiguration() {
        List<ServiceDescriptor> services = example();
        assertEquals(2, services.size());
        ServiceDescriptor export = services.get(0);
        assertEquals("export", export.getName());
        assertEquals("exp", export.getAlias());
        assertEquals(2, export.getArgumentCount());
        assertEquals(Molecule.class, export.getArgument(0).getType());
        assertNull(export.getArgument(0).getAlias());
        assertEquals("format", export.getArgument(1).getName());
        assertEquals("f", export.getArgument(1).getAlias());
        assertEquals("smiles", export.getArgument(1).getValue());
        assertTrue(export.isAvailable());
        ServiceArgument<?> term = services.get(1).getArgument(0);
        assertEquals("mass", ((AbstractChemicalTermsArgument<?, ?>) term).getExpression());
        assertNull(services.get(1).getAlias());
    }

    @Test
    void serviceCalledOnTwoMolecules() throws Exception {
        ServiceDescriptor export = example().get(0);
        Object format = ServiceArgument.createConstantFromString("smiles", String.class).getValue();
        for (String smiles : new String[] {"CCO", "NCC(=O)O"}) {
            Molecule mol = MolImporter.importMol(smiles);
            assertEquals(smiles, export.getServiceHandler().callService(export, new Object[] {mol, format}));
        }
    }

    @Test
    void termEvaluatedOnTheMolecule() throws Exception {
        ServiceDescriptor round = example().get(1);
        AbstractChemicalTermsArgument<?, ?> value = (AbstractChemicalTermsArgument<?, ?>) round.getArgument(0);
        Molecule ethanol = MolImporter.importMol("CCO");
        Object mass = value.evaluate(ethanol);
        assertEquals(ethanol.getMass(), (Double) mass, 1e-9);
        assertEquals(46L, round.getServiceHandler().callService(round, new Object[] {mass}));
        AbstractChemicalTermsArgument<?, ?> measured
                = new AbstractChemicalTermsArgument<Object, String>("v", null, Double.class, "measured") { };
        assertThrows(ServiceException.class, () -> measured.evaluate(ethanol));
        ethanol.setProperty("measured", "12.6");
        assertEquals(12.6, measured.evaluate(ethanol));
    }

    @Test
    void unknownClassOrMethodMakesTheServiceUnavailable() {
        String conf = "service a\nmethod no.such.Clazz.run\nargument m - Molecule\n"
                + "service b\nmethod java.lang.Math.round\nargument m - Molecule\n"
                + "service c\nmethod java.lang.Math.abs\nargument x - Wrongtype\n";
        List<ServiceDescriptor> services = read(new ByteArrayInputStream(conf.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, services.size());
        for (ServiceDescriptor d : services) {
            assertFalse(d.isAvailable());
            assertThrows(ServiceException.class, () -> d.getServiceHandler().callService(d, new Object[] {new Molecule()}));
        }
    }
}
