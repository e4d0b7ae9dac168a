package com.jalmedex.orcas.rpc.soap.naming;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.Invocable;
import com.jalmedex.invocation.InvocationProxy;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.orcas.rpc.soap.dynamic.HttpSoapProxy;

import java.net.URL;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.appserver.naming.client.ClientContext;
import org.appserver.naming.compenv.CompEnvContext;
import org.appserver.rpc.dynamic.DynProxy;

/**
 * Naming context for client side use - proxies for remote invocations
 * are created to match the connection semantics. The proxy should match the
 * runtime's architecture.
 *
 */
public class HttpClientContext extends ClientContext {
    static final private String MODULE = "HttpClientContext";
    static final private DebugFlag DEBUG =
            DebugControl.getDebugFlag(MODULE);
    static final private Logger logger =
            LogControl.getLogger(MODULE);

    // naming provider url
    private String namingProviderUrl;

    public HttpClientContext() throws javax.naming.NamingException {
        super();
    }

    /**
	 * Return the middleware tag.  Used to detect which container (if any) the
     * naming is within, and thus what sort of invocation and references are
     * needed.
     *
     * @return The middleware tag.
     */
    public String getMiddlewareTag(){return "SOAP-RPC";}

    /**
     * Signal whether dynamic invocations should be preferred, or stubs (if 
     * available).
     *
     * @return true  if dynamic invocations are preferred
     */
    public boolean preferDynamicCalls()
        { return true; }

    /**
     * EJB home RPC names resolve to a URL through the SOAP naming service; every other name goes
     * to the superclass lookup.
     */
    public Object lookup(String name) throws NamingException {

        if (CompEnvContext.isEjbHomeRpcName(name))
        {
            // strip the prefix and return a stub
            String ejbName = CompEnvContext.convertToEjbName(name);
            return findURL(ejbName);
        }
        else
        {
            return super.lookup(name);
        }
    }

    /**
     * Lookup a servant and return a URL for the given name
     * @param name the name of the underlying compenv/ejb home ref item
     * @return the URL for this name
     */
    private URL findURL(String name) throws NameNotFoundException, NamingException
    {
        // Any failure except NamingException, including a null or malformed provider URL, is
        // logged and rethrown as NamingException carrying the cause's text.
        URL ret = null;

        try {

            // Get an HttpSoap proxy instance to the soap naming service
            URL httpNamingService = new URL(namingProviderUrl);
            // A fresh proxy per lookup, with no jndi name or props.
            DynProxy proxy = new HttpSoapProxy( httpNamingService );

            // Build the request
            InvocationRequest request = ((InvocationProxy)proxy).createRequest( 
                    "SoapNaming", "lookup(java.lang.String)", 1 );
            request.addParameter( name );

            // Issue request to SOAP naming service
            InvocationResponse response = 
                    ((Invocable)proxy).invoke( request );

            if(DEBUG.getDebugLevel() > 3) {
                logger.debug("response = " + response);
            }


            // Check for failure
            if( response.errorOccurred() ) {
                throw new NamingException(
                        "SoapNaming lookup failed: " + response.getThrowable());
            }

            // Retrieve the response value

            String namingData = ((AnyValue)response).getStringValue();
            if(DEBUG.getDebugLevel() > 3) {
                logger.debug("returned namingData=["+namingData+"]");
            }

            // Process response value to get the real url
            if (namingData==null) {
                throw new NamingException("SoapNaming lookup failed: Unexpected null data returned");
            }

            // The result is the provider URL with the returned data as its query: provider "P" and
            // data "ejbname=X" give "P?ejbname=X".
            ret = new URL(namingProviderUrl+"?"+namingData);

            if(DEBUG.getDebugLevel() > 3) {
                logger.debug("SoapNamingUrl="+ret+" from namingProviderUrl=["+namingProviderUrl+"] from namingData="+
                             "["+namingData+"]");
            }
        }
        catch(NamingException ne)
        {
            // Rethrown as is so the failure messages built above are not wrapped a second time.
            throw ne;
        }
        catch( Throwable th )
        {
            // wrap and rethrow as a naming exception
            logger.error("failed to lookup http servant", th);
            throw new NamingException("failed to lookup http servant ref - "+th);
        }
        return ret;
    }

    /**
     * jndiProps are not used.
     */
    protected Context createNamingContext(Hashtable jndiProps ) 
        throws javax.naming.NamingException {

        // this context serves the lookups itself
        return this;
    }




    /**
     * Create a HttpSoap proxy for a given stub. The jndi props used in the lookup
     * are saved and associated with the returned object.
     * @param classloader the loader for the application.
     * @param stubBaseName the base name of the stub.
     * @param stub the stub for which a proxy is required.
     * @param jndiName the jndi reference name used in the lookup.
     * @param jndiProps the properties used in the naming lookup.
     */
    public Object createRpcProxy(
        ClassLoader classloader,
        String stubBaseName,
        Object stub,
        String jndiName,
        Hashtable jndiProps) throws javax.naming.NamingException{

        if (DEBUG.getDebugLevel()>3)
            logger.debug("HttpClientContext.createRpcProxy("+stub+")");

        // Only URL stubs, as returned by lookup, are wrapped.
        if (stub instanceof URL) {
            return new HttpSoapProxy((URL)stub, jndiName, jndiProps);
		}
        throw new NamingException("Don't know how to handle stub type "+
				"for http - "+stub.getClass().getName());

    }

    public EJBHome createEjbProxy(ClassLoader classloader, String stubBaseName,
        Object stub
    ) throws javax.naming.NamingException
    {
        if (DEBUG.getDebugLevel()>3)
            logger.debug("HttpClientContext.createEjbProxy("+stub+")");

        // Expects a DynProxy, such as the HttpSoapProxy built by createRpcProxy.
        if (stub instanceof DynProxy) {
            return super.createEjbProxy(classloader, stubBaseName, stub, true);
		}

        throw new NamingException("Don't know how to handle stub type "+
				"for http - "+stub.getClass().getName());
    }
    
    /**
        Get the classname for the intended HTTP target naming-provider that this client
        was configured with.
    */
    protected String getNamingProviderClassname()
    {
        // Uses the runtime class, so a subclass reports its own name.
        return this.getClass().getName();
    }

    /**
        Get the url for the intended HTTP Naming Provider target that this client
        was configured with.
    */
    protected String getNamingProviderUrl()
    {
        return namingProviderUrl;
    }

    /**
        Set the url for the intended HTTP Naming Provider target that this client
        is configured with.
    */
    public void setNamingProviderUrl(String providerUrl)
    {
        if(logger.isDebugEnabled()) logger.debug("setNamingProvider: url="+providerUrl);
        namingProviderUrl = providerUrl;
    }


    public String getStubBaseName(Object stub)
    {
        // Example: "...ejbname=Acct&ejbpackage=pkg.Acct_H_EJB" leaves
        // "Acct&ejbpackage=pkg.Acct_H_EJB", then "pkg.Acct_H_EJB", splits into "pkg" and
        // "Acct_H_EJB", trims to "Acct" and returns "pkg.Acct".
        String stubString = stub.toString();

        // parse the stringified handle data to get the name of the class,
        // and then build and return a base handle name from it.
        String ret="";
        String p;
        String stubParameter = "ejbname=";

        int i = stubString.indexOf(stubParameter);
        // Every search here tests i > 0, so a marker at index 0 counts as missing. Without
        // "ejbname=", ret stays empty and the result is empty.
        if(i > 0)
        {
            ret = stubString.substring(i + stubParameter.length());
        } else {
            logger.warning("Could not find expected param spec ["+stubParameter+"] from data=["+ret+"]");
        }


        String packageParameter = "&ejbpackage=";
        i = ret.indexOf(packageParameter);
        if(i > 0)
        {
            ret = ret.substring(i + packageParameter.length());
        } else {
            logger.warning("Could not find expected param spec ["+packageParameter+"] from data=["+ret+"]");
        }



        p = "";
        // Splits at the last dot; with no dot p stays empty and no package is prefixed.
        i = ret.lastIndexOf(".");
        if( i > 0 )
        {
            p = ret.substring(0,i);
            ret = ret.substring(i+1);
        }
        else
        {
            if( DEBUG.isActive() )
                logger.warning("No package name in data=["+ret+"]");
        }

        // Anything after the last "_EJB" is dropped along with it.
        i = ret.lastIndexOf("_EJB");
        if(i > 0)
        {
            ret = ret.substring(0,i);
            // only _EJB has been stripped so far - the _H left before it
            // has to go too
            if(ret.endsWith("_H")) {
                ret = ret.substring(0, ret.length() - 2);
            } else {
                logger.warning("Could not find expected suffix [_H] from data=["+ret+"]");
            }
        } else {
            logger.warning("Could not find expected suffix [_EJB] from data=["+ret+"]");
        }


        if( DEBUG.isActive() )
        {
            logger.debug("SoapNaming: Constructing ejb base name from p=["+p+"] and ret=["+ret+"]");
        }

        if(p != null && p.length() > 0)
        {
            ret = p + "." + ret;
        }

        if( DEBUG.isActive() )
        {
            logger.debug("SoapNaming: stubBaseName=["+ret+"] from data=["+stubString+"]");
        }

        return ret;
    }


    // we're a non-tx thing, no tx allowed for soap
    public UserTransaction getUserTransaction() throws NamingException {
        throw new NamingException("Client-demarcated transactions not yet " +
                                  "supported with http middleware");
    }

}
