package beldetia.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicenseHandlerTest {

    @Test
    void refusesEveryProduct() {
        LicenseHandler handler = LicenseHandler.getInstance();
        handler.setSoftwareInformation("Beldetia", "Calculator CLI (cxcalc)");
        assertFalse(handler.isLicensed("Solubility Plugin", ""));
        assertThrows(LicenseException.class, () -> handler.checkLicense("Isomers Plugin Group", ""));
        assertThrows(LicenseException.class, () -> handler.checkLicense("Marvin Beans"));
    }
}
