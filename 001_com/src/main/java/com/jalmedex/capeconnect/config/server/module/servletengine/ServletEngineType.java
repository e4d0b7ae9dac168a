/*
 * Bean of servlet engine settings: an array of protected webapp strings, four plain strings for
 * webapp directory, webapp defaults, request log file and realm name, and a nested
 * ListenerListType. equals compares all six fields, the array by content and the others
 * null-safely. hashCode mixes only the five non-array fields.
 */
package com.jalmedex.capeconnect.config.server.module.servletengine;

public class ServletEngineType
{
    /**
     * The only array field; equals compares it by content, and hashCode leaves it out.
     */
    private String[] protectedWebapps;
    private String webappDir;
    private String webappDefaults;
    private String requestLogFile;
    private String realmName;
    private ListenerListType listeners;
    
    public ServletEngineType()
    {
    }
    
    public ServletEngineType( String[] protectedWebapps, String webappDir, String webappDefaults, String requestLogFile, String realmName, ListenerListType listeners)
    {
        this.protectedWebapps = protectedWebapps;
        this.webappDir = webappDir;
        this.webappDefaults = webappDefaults;
        this.requestLogFile = requestLogFile;
        this.realmName = realmName;
        this.listeners = listeners;
    }

    
    public String[] getProtectedWebapps()
    {
        return this.protectedWebapps;
    }

    public void setProtectedWebapps( String[] protectedWebapps)
    {
        this.protectedWebapps = protectedWebapps;
    }

    public String getWebappDir()
    {
        return this.webappDir;
    }

    public void setWebappDir( String webappDir)
    {
        this.webappDir = webappDir;
    }

    public String getWebappDefaults()
    {
        return this.webappDefaults;
    }

    public void setWebappDefaults( String webappDefaults)
    {
        this.webappDefaults = webappDefaults;
    }

    public String getRequestLogFile()
    {
        return this.requestLogFile;
    }

    public void setRequestLogFile( String requestLogFile)
    {
        this.requestLogFile = requestLogFile;
    }

    public String getRealmName()
    {
        return this.realmName;
    }

    public void setRealmName( String realmName)
    {
        this.realmName = realmName;
    }

    public ListenerListType getListeners()
    {
        return this.listeners;
    }

    public void setListeners( ListenerListType listeners)
    {
        this.listeners = listeners;
    }

    public boolean equals( Object obj)
    {
        if ( this == obj)
        {
            return true;
        }
        if ( !(obj instanceof ServletEngineType) )
        {
            return false;
        }
        ServletEngineType servletEngineType = (ServletEngineType)obj;
        // The listener list is compared with ListenerListType.equals, which in turn compares its
        // listener arrays by content.
        if ( listeners != null ? !listeners.equals(servletEngineType.listeners) : servletEngineType.listeners != null )
        {
            return false;
        }
        // Two null arrays are equal here, but null and a zero-length array are not.
        if ( !( java.util.Arrays.equals(protectedWebapps, servletEngineType.protectedWebapps)) )
        {
            return false;
        }
        if ( realmName != null ? !realmName.equals(servletEngineType.realmName) : servletEngineType.realmName != null )
        {
            return false;
        }
        if ( requestLogFile != null ? !requestLogFile.equals(servletEngineType.requestLogFile) : servletEngineType.requestLogFile != null )
        {
            return false;
        }
        if ( webappDefaults != null ? !webappDefaults.equals(servletEngineType.webappDefaults) : servletEngineType.webappDefaults != null )
        {
            return false;
        }
        if ( webappDir != null ? !webappDir.equals(servletEngineType.webappDir) : servletEngineType.webappDir != null )
        {
            return false;
        }
        return true;
    }
    
    public int hashCode()
    {
        // Five fields are mixed with multiplier 29, starting from webappDir. With webappDir "a"
        // (hash 97) and the rest null, the result is 97*29^4 = 68606257.
        int hashCode = ( webappDir != null ? webappDir.hashCode() : 0 );
        hashCode = 29 * hashCode + ( webappDefaults != null ? webappDefaults.hashCode() : 0 );
        hashCode = 29 * hashCode + ( requestLogFile != null ? requestLogFile.hashCode() : 0 );
        hashCode = 29 * hashCode + ( realmName != null ? realmName.hashCode() : 0 );
        // ListenerListType.hashCode returns 0, so a present listener list and an absent one add
        // the same amount here.
        hashCode = 29 * hashCode + ( listeners != null ? listeners.hashCode() : 0 );
        // Leaving protectedWebapps out still gives equal objects equal hashes, because equals also
        // requires the arrays to match.
        return hashCode;
    }
}
