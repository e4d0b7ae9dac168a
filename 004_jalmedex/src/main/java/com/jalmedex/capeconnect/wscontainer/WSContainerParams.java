/*
 * Holds the settings of a web-services container in mutable fields with defaults, read and written
 * through plain getters and setters. equals and hashCode are built from the same five values:
 * target manager, webservices dir, router module, protected apps and the embedded flag. The public
 * dir and the interceptor configs take no part in either, so two params that differ only there
 * compare equal.
 */
package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.config.InterceptorConfigs;
import com.jalmedex.utils.ArrayUtils;

public class WSContainerParams
{
    /**
     * String fields start as empty strings rather than null because equals and hashCode call
     * methods on them without a null check, so setters must not store null in the fields those two
     * methods use.
     */
    private String webservicesDir           = "";
    private String publicDir                = "";
    private String targetManagerRef         = "";
    /**
     * Read and written as the router module name; it is the only string field that starts
     * non-empty.
     */
    private String routerModuleRef          = "SOAPRouter";
    /**
     * Starts as an empty array, not null, and is compared and hashed through ArrayUtils.
     */
    private String[] protectedApp           = new String[0];
    private InterceptorConfigs interceptors = new InterceptorConfigs();
    private boolean embedded                = false;

    public WSContainerParams()
    {
    }

//------------------------------------------------------------------------------
//  accessor methods
//------------------------------------------------------------------------------

    public String getWebservicesDir()
    {
        return this.webservicesDir;
    }

    public void setWebservicesDir(String webservicesDir)
    {
        this.webservicesDir = webservicesDir;
    }

    public String getPublicDir()
    {
        return this.publicDir;
    }

    public void setPublicDir(String publicDir)
    {
        this.publicDir = publicDir;
    }

    public String getRouterModuleName()
    {
        return this.routerModuleRef;
    }

    public void setRouterModuleName(String routerModuleName)
    {
        this.routerModuleRef = routerModuleName;
    }

    public InterceptorConfigs getInterceptorConfigs()
    {
        return this.interceptors;
    }

    public void setInterceptorConfigs(InterceptorConfigs theInterceptors)
    {
        this.interceptors = theInterceptors;
    }

    public String getTargetManagerModuleName()
    {
        return this.targetManagerRef;
    }

    public void setTargetManagerModuleName(String aTargetManagerRef)
    {
        this.targetManagerRef = aTargetManagerRef;
    }

    public String[] getProtectedApps()
    {
        // Returns the stored array itself, so changes a caller makes to it change these params,
        // including their equality and hash code.
        return this.protectedApp;
    }

    public void setProtectedApps(String[] aProtectedApps)
    {
        this.protectedApp = aProtectedApps;
    }

    public boolean getEmbedded()
    {
        return this.embedded;
    }

    public void setEmbedded(boolean embedded)
    {
        this.embedded = embedded;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof WSContainerParams))
        {
            return false;
        }
        WSContainerParams aWSContainerParams = (WSContainerParams)o;
        if (!this.targetManagerRef.equals(aWSContainerParams.targetManagerRef))
        {
            return false;
        }
        if (!this.webservicesDir.equals(aWSContainerParams.webservicesDir))
        {
            return false;
        }
        if (!this.routerModuleRef.equals(aWSContainerParams.routerModuleRef))
        {
            return false;
        }
        if (!ArrayUtils.equals(this.protectedApp, aWSContainerParams.protectedApp))
        {
            return false;
        }
        if (this.embedded != aWSContainerParams.embedded)
        {
            return false;
        }
        return true;
    }

    /**
     * XORs the hash codes of the fields equals compares, so equal params hash alike; the embedded
     * flag only flips the lowest bit.
     */
    public int hashCode()
    {
        return this.webservicesDir.hashCode() ^
            ArrayUtils.hashCode(this.protectedApp) ^
            this.targetManagerRef.hashCode() ^
            this.routerModuleRef.hashCode() ^
            (this.embedded ? 1 : 0);
    }

}
