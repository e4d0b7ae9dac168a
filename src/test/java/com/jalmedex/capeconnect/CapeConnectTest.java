package com.jalmedex.capeconnect;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.orbware.licensing.LicensingException;

import org.junit.jupiter.api.Test;

/** The old boot checks its licence first and, without one, refuses with its own message. */
class CapeConnectTest {

    @Test
    void bootIsRefusedWithoutALicence() {
        LicensingException refused = assertThrows(LicensingException.class, CapeConnect::checkLicense);
        assertTrue(refused.getMessage().startsWith(CapeConnect.NO_VALID_LICENSE), refused.getMessage());
        assertTrue(refused.getMessage().contains(CapeConnect.LICENSE_FILE), refused.getMessage());
    }
}
