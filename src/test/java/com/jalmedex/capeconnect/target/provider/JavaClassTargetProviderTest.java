package com.jalmedex.capeconnect.target.provider;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.samples.hello.HelloService;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The Java class target: its init is the licence check, which refuses without a licence;
 * the rest is driven from behind that check, as the activation policy uses the provider.
 */
class JavaClassTargetProviderTest {

    static WSCallRequestImpl call(String interfaceName) {
        return new WSCallRequestImpl("hello", false, CallContextFactory.createCallContext(), interfaceName, null);
    }

    @Test
    void initRefusesWithoutLicence() {
        assertThrows(ApplicationInitException.class,
                     () -> new JavaClassTargetProvider().init("JavaClass", new HashMap(), new HashMap()));
    }

    @Test
    void createsANewInstanceOfTheInterfaceClassForEachCall() throws Exception {
        JavaClassTargetProvider provider = new JavaClassTargetProvider();
        Object first = provider.createTargetInstance(call(HelloService.class.getName()), 0);
        assertInstanceOf(HelloService.class, first);
        assertNotSame(first, provider.createTargetInstance(call(HelloService.class.getName()), 0));
    }

    @Test
    void anUnknownClassIsATargetError() {
        TargetException e = assertThrows(TargetException.class,
            () -> new JavaClassTargetProvider().createTargetInstance(call("no.such.Service"), 0));
        assertTrue(String.valueOf(e.getMessage()).contains("no.such.Service"), e.getMessage());
    }
}
