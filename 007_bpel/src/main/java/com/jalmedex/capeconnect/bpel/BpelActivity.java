/*
 * Base class for process activities. Each one wraps a metadata info object and exposes its
 * activity type and name from it. Subclasses implement perform against a map from container QName
 * to BpelContainer. The getContainer helpers turn a container reference or name into the live
 * container from that map. Equality compares the info, and the hash combines the concrete class
 * name with the info hash.
 */
package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelActivityInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;

import java.util.Map;

import javax.xml.namespace.QName;

public abstract class BpelActivity
{
    private BpelActivityInfo info;
    
    public BpelActivity( BpelActivityInfo info )
    {
        setInfo( info );
    }
    
    private void setInfo( BpelActivityInfo info )
    {
        this.info = info;
    }
    
    BpelActivityInfo getInfo()
    {
        return this.info;
    }

    //----------------------------------------
    // Identity accessors
    //----------------------------------------

    /** Delegate to the info to get the activity type. */
    public String getActivity()
    {
        return info.getActivity();
    }

    /** Delegate to the info to get the action name. */
    public QName getName()
    {
        return info.getName();
    }
    
    /**
     * Runs the activity against the process containers, keyed by container QName. Implementations
     * read and write part values through the containers they look up here.
     */
    public abstract void perform( Map containers ) throws BpelException;
    
    /** Get the container by reference. If the reference is null return null. */
    protected BpelContainer getContainer( Map containers, BpelContainerInfo container )
    {
        // A null reference yields null instead of failing, so optional input or output containers,
        // as in BpelInvoke, pass through as null.
        return ( container == null ? null : getContainer( containers, container.getName()) );
    }

    /** Get the container by name. */
    protected BpelContainer getContainer( Map containers, QName name )
    {
        // Returns null when no container is stored under the name, and the cast throws
        // ClassCastException if the map holds some other value type.
        return (BpelContainer)containers.get( name );
    }

    //------------------------------------------------------------
    // Object methods
    //------------------------------------------------------------

    public String toString()
    {
        return new StringBuffer().append( super.toString() )
                        .append( "[info=" ).append( info )
                        .append( ']' )
                        .toString();
    }
    
    public boolean equals( Object o )
    {
        if( o == null )                 return false;
        if( this == o )                 return true;
        if( !(o instanceof BpelActivity) )    return false;
        BpelActivity act = (BpelActivity)o;
        
        // Infos that are the same reference, including both null, or that are equal make the
        // activities equal.
        return ( info == act.info || (info != null && info.equals( act.info)) ); 
    }

    public int hashCode()
    {
        // A null info contributes 0, so the hash is then just the class name hash.
        return getClass().getName().hashCode() ^ (info == null ? 0 : info.hashCode());
    }
}
