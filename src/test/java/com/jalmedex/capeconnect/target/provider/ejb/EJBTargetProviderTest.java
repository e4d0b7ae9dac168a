package com.jalmedex.capeconnect.target.provider.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.impl.ApplicationContextImpl;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;

import org.appserver.ejb.greeter.Greeter;
import org.appserver.ejb.greeter.GreeterHomeImpl;
import org.appserver.naming.MemoryInitialContextFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A service whose target is an EJB 2.x session bean. The container's naming service and
 * the bean are the stand-ins of stubs/ (org.appserver.naming, org.appserver.ejb.greeter). The
 * provider's init begins with the J2EE_CALLLHANDLER licence check, which stays in force; the
 * test begins just behind it, with the settings init reads after the check, and drives the
 * provider's own lookup, create and call.
 */
class EJBTargetProviderTest
{
    static GreeterHomeImpl home;
    static ApplicationDescriptor descriptor;

    @BeforeAll
    static void deploy() throws Exception
    {
        // the container deploys the bean: its home is bound in the naming service
        home = new GreeterHomeImpl();
        new InitialContext(jndi()).rebind("Greeter", home);
        descriptor = (ApplicationDescriptor) ConfigStore.getConfigStore(
            Paths.get("src/test/resources/ejb/ws-application.xml").toUri().toURL(), false)
            .getObject("ws-application", ApplicationDescriptor.class);
    }

    @AfterEach
    void resetContext()
    {
        CallContextFactory.resetCurrentContext();
    }

    static java.util.Hashtable jndi()
    {
        java.util.Hashtable env = new java.util.Hashtable();
        env.put("java.naming.factory.initial", MemoryInitialContextFactory.class.getName());
        return env;
    }

    /** The provider with what init sets up after its licence check. */
    static EJBTargetProvider provider(boolean useCompEnvPrefix)
    {
        Map props = new HashMap(jndi());
        props.put(EJBTargetProvider.PROP_USE_NARROW, "false");
        props.put(EJBTargetProvider.PROP_USE_COMP_ENV_PREFIX, String.valueOf(useCompEnvPrefix));
        props.put("not.a.naming.property", "x");
        EJBTargetProvider p = new EJBTargetProvider();
        p.targetName = "EJB";
        p.lookupProperties = p.initJndiLookupProperties(props);
        p.useNarrow = false;
        p.useCompEnvPrefix = useCompEnvPrefix;
        return p;
    }

    /** A call of the service, in the call context the container sets up for it. */
    static WSCallRequestImpl call()
    {
        CallContext ctx = CallContextFactory.getCurrentContext();
        ctx.setProperty("_a_c_", new ApplicationContextImpl("greeter", descriptor, null));
        return new WSCallRequestImpl("greeter", false, ctx, "org.appserver.ejb.greeter.GreeterHome", null);
    }

    @Test
    void aCallCreatesABeanThroughTheHomeFoundInTheNamingServiceAndCallsIt() throws Exception
    {
        EJBTargetProvider p = provider(false);
        assertFalse(p.lookupProperties.containsKey("not.a.naming.property"));

        Greeter bean = (Greeter) p.createTargetInstance(call(), 0);
        assertEquals("Greetings, EJB!", bean.greet("EJB"));
        assertSame(home, bean.getEJBHome());

        // the home is looked up once and kept; each call gets a new bean
        Greeter second = (Greeter) p.createTargetInstance(call(), 0);
        assertNotSame(bean, second);
        assertEquals(1, p.homeWrappers.size());
    }

    @Test
    void aNameThatIsNotBoundIsATargetErrorAndClearsTheCache() throws Exception
    {
        // with the component environment prefix the name is java:comp/env/ejb/Greeter, not bound here
        EJBTargetProvider p = provider(true);
        TargetException e = assertThrows(TargetException.class, () -> p.createTargetInstance(call(), 0));
        assertTrue(String.valueOf(e.getMessage()).contains("java:comp/env/ejb/Greeter"), String.valueOf(e.getMessage()));
        assertTrue(p.homeWrappers.isEmpty());
    }

    @Test
    void theLicenceCheckStaysInForce()
    {
        assertThrows(ApplicationInitException.class,
            () -> new EJBTargetProvider().init("EJB", new HashMap(), new HashMap()));
    }
}
