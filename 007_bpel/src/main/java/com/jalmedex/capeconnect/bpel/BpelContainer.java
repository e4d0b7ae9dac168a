package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.serialization.CCTypeMapping;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Holder of typed, named parts. Part names and types come from the info. Where the values are
 * stored is decided by the subclass through getValuesMap.
 */
public abstract class BpelContainer
{
    private static final Logger logger = LogControl.getLogger( BpelContainer.class );
    private static final I18NHelper resources = I18NHelper.getInstance( BpelContainer.class );

    private BpelContainerInfo info;
    private ServerApplicationContext appContext;
    private TypeMappingRegistry mappingRegistry;
    private String[] names;

    public BpelContainer( BpelContainerInfo info, ServerApplicationContext ctx ) throws BpelException
    {
        setInfo( info, ctx );
    }
    
    //----------------------------------------------------------------------------------------
    // BpelContainer methods
    //----------------------------------------------------------------------------------------
    protected abstract Map getValuesMap();

    protected void setInfo( BpelContainerInfo info, ServerApplicationContext ctx ) throws BpelException
    {
        Assert.PreCondition( info != null );
        Assert.PreCondition( ctx != null );
        this.info = info;
        this.appContext = ctx;

        // copy the part names in - we'll use these a lot
        List partnames = info.getPartNames();
        int size = partnames.size();
        names = new String[size];
        for( int i = 0; i < size; i++ )
        {
            // The array is filled once here. getPartNames hands out this same array, and set(from)
            // iterates it.
            names[i] = (String)partnames.get( i );
        }
    }

    /** Return the info. Sub-classes can get at the data. */
    protected BpelContainerInfo getInfo()
    {
        return this.info;
    }
    
    /** Return the name of the container. Delegate to BpelContainerInfo. */
    public QName getName()
    {
        return getInfo().getName();
    }
    
    /** Return the parts names set on this container. */
    public String[] getPartNames()
    {
        return names;
    }

    /**
     * Set the Java data from one container to this container. In the event that there is
     * Java data set on the other container the BpelContainers will attempt to set the 'Java data'
     * onto this BpelContainer. 
     */
    public void set( BpelContainer from ) throws BpelException
    {
        // Copies each of this container's parts from the same-named part of from. Parts that from
        // does not declare are skipped rather than failing.
        for( int i = 0; i < names.length; i++ )
        {
            set( names[i], from, null ); 
        }
    }

    /**
     * Set the Java data from one container to this container. In the event that there is
     * Java data set on the other container the BpelContainers will attempt to set the 'Java data'
     * onto this BpelContainer. If fromPart is null then assume the same part names at toPart.
     */
    public void set( String toPart, BpelContainer from, String fromPart ) throws BpelException
    {
        // if we have not been specifically told, use the part from the other container
        // with the same part name.
        if( fromPart == null ) 
            fromPart = toPart;
            
        QName fromType = from.getType( fromPart );
        
        // if we don't have the part at the other end then no data is going to be set
        if( fromType == null ) return;
        
        QName toType = getType( toPart );
        
        // we cannot set the given part on this container - throw an exception
        if( toType == null )
            throw new BpelMismatchedAssignmentFailure( resources.msg( "incorrect.part", toPart, getName(), Arrays.asList( getPartNames() ) ) );
        
        // just copy the data over
        set( toPart, from.getValue( fromPart ) );
    }

    /**
     * Set data for a named part on this container, after checking that the
     * value is assignable to the part's type.
     */
    public void set( String part, Object value ) throws BpelMismatchedAssignmentFailure
    {
        // The value is validated before the put, so a rejected value leaves the part's previous
        // value in place.
        checkValidValue( part, value );

        // now set the value
        getValuesMap().put( part, value );
    }

    /** return the QName of the part definiton. */
    public QName getType( String part )
    {
        return getInfo().getPartType( part );
    }

    /** Return the value of the part. */
    public Object getValue( String part ) throws BpelException
    {
        return getValuesMap().get( part );
    }
    
    /** Return whether or not this container has the given part. */
    public boolean hasPart( String part )
    {
        return getInfo().containsPart( part );
    }

    /** Return all the values that have been configured against the containers. */
    public Map getValues()
    {
        // This is a read-only view over the live map. Later sets show through it, but callers
        // cannot write through it.
        return Collections.unmodifiableMap( getValuesMap() );
    }

    protected TypeMappingRegistry getRegistry()
    {
        // The registry is resolved on first use and then cached. While the context has no service,
        // every call throws BpelRuntimeException.
        if( null == mappingRegistry )
        {
            if( null == appContext.getService() )
                throw new BpelRuntimeException( resources.msg( "cannot.get.service.from.appcontext", appContext.getApplicationName() ) );
            mappingRegistry = appContext.getService().getTypeMappingRegistry();
        }
        return mappingRegistry;
    }

    /**
     * Util method for checkValidValue(). Returns valid of not, but logs any
     * errors or warnings.
     */
    private boolean isValidPart( String part, Object value )
    {
        boolean valid = true;

        try
        {
            checkValidValue( part, value );
        }
        catch( BpelMismatchedAssignmentFailure e )
        {
            logger.warning( resources.msg( "error.checking.java.type" ), e );
            valid = false;
        }

        return valid;
    }

    /**
     * Given the assignment of value to part, does the value's Java type match one
     * of the Java types mapped to the part's QName in the type mapping registry?
     * 
     * Note this method returns valid or throws an exception, logging warnings and 
     * errors is up to the caller.
     */
    private void checkValidValue( String part, Object value ) throws BpelMismatchedAssignmentFailure
    {
        // The part must be declared on the info. Being present in the values map is not enough.
        if( !hasPart( part ) )
            throw new BpelMismatchedAssignmentFailure( resources.msg( "incorrect.part", part, getName(), Arrays.asList( getPartNames() ) ) );

        // A null value holds no Java type to check and is assignable to any part.
        if( value == null )
            return;

        QName qname = getType( part );
        Class classFrom = value.getClass();

        // Each registered encoding style is tried in order. The first mapping with an assignable
        // Java class for the part's QName accepts the value.
        String[] styles = getRegistry().getRegisteredEncodingStyleURIs();
        for( int i = 0; i < styles.length; i++ )
        {
            CCTypeMapping mapping = (CCTypeMapping)getRegistry().getTypeMapping( styles[i] );

            if( isValidValue( mapping, qname, classFrom ) )
            {
                if( logger.isDebugEnabled() )
                    logger.debug( resources.msg( "found.java.type.match", value, part ) );
                return;
            }
        }

        // one last try with the generic mapping.
        CCTypeMapping mapping = (CCTypeMapping)getRegistry().getDefaultTypeMapping();
        // The default mapping is consulted only after every registered encoding style has failed
        // to match.
        if( isValidValue( mapping, qname, classFrom ) )
        {
            if( logger.isDebugEnabled() )
                logger.debug( resources.msg( "found.java.type.match", value, part ) );
            return;
        }

        throw new BpelMismatchedAssignmentFailure( resources.msg(
                        "cannot.find.assignable.java.type", value.getClass().getName(), part, getType( part ) ) );
    }

    private boolean isValidValue( CCTypeMapping mapping, QName qname, Class cls ) 
        throws BpelMismatchedAssignmentFailure
    {
        CCTypeMapping.Entry[] entries = mapping.getTypeEntries( qname );
        
        for( int j = 0; j < entries.length; j++ )
        {
            Class classTo = entries[j].getJavaClass();
            
            // The test is assignability, not equality. For example, an Integer is accepted where
            // Number is mapped.
            if( classTo.isAssignableFrom( cls ) ) return true;
        }
        
        return false;
    }

    //------------------------------------------------------------
    // Object methods
    //------------------------------------------------------------

    public String toString()
    {
        // This calls getValuesMap. In BpelCallContextContainer that throws outside a call context
        // and creates the maps inside one.
        return new StringBuffer().append( super.toString() )
                        .append( "[info=" ).append( getInfo() )
                        .append( ", values=" ).append( getValuesMap() )
                        .append( ']' )
                        .toString();
    }
    
    public boolean equals( Object o )
    {
        if( o == null )                 return false;
        if( this == o )                 return true;
        if( !(o instanceof BpelContainer) )    return false;
        BpelContainer cont = (BpelContainer)o;
        
        // Equality rests only on the info. Both infos being null counts as equal.
        return ( info == cont.info || (info != null && info.equals( cont.info)) ); 
    }

    public int hashCode()
    {
        return getClass().getName().hashCode() ^ (info == null ? 0 : info.hashCode());
    }
}
