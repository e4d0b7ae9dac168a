package com.jalmedex.capeconnect.bpel;

import com.jalmedex.capeconnect.bpel.metadata.BpelFaultHandlerInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelFaultHolderInfo;
import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.xml.schema.SchemaConstants;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

/**
 * Maps the fault handlers of one scope to activities. Faults it does not match go up the parent
 * chain, which ends at NULL_HOLDER, and that holder rethrows.
 */
public class BpelFaultHolder
{
    private static final Name XSI_TYPE = new CCName( SchemaConstants.ATTRIB_QNAME_XSITYPE.getLocalPart(), 
                                    "xsi", SchemaConstants.ATTRIB_QNAME_XSITYPE.getNamespaceURI() );
    private BpelFaultHolder parent;
    private Map activities;

    public BpelFaultHolder( BpelProcess process, BpelFaultHolderInfo info ) throws BpelException
    {
        this( null, process, info );
    }

    public BpelFaultHolder( BpelFaultHolder parent, BpelProcess process, BpelFaultHolderInfo info ) throws BpelException
    {
        setParent( parent );
        setFaultHandlers( info, process );
    }

    /** Setup the state of the fault holder to point at another one in the tree. */
    protected void setParent( BpelFaultHolder parent )
    {
        // A null parent is replaced by NULL_HOLDER, so perform can always delegate without a null
        // check.
        this.parent = ( parent == null ? NULL_HOLDER : parent );
    }

    /** Setup the map of Fault Handlers to activities. */
    protected void setFaultHandlers( BpelFaultHolderInfo info, BpelProcess process ) throws BpelException
    {
        List handlers = info.getFaultHandlers();
        final int size = handlers.size();
        final Map map = CollectionsFactory.createMap( size );
        for( int i = 0; i < size; i++ )
        {
            final BpelFaultHandlerInfo handler = (BpelFaultHandlerInfo)handlers.get( i );
            // A handler is keyed by its type QName, otherwise by its element. A handler with
            // neither is stored under null, which is the key getActivity falls back to. A later
            // handler with the same key replaces an earlier one.
            map.put( getKey( handler ), handler.getActivity().createActivity( process ) );
        }
        // The table is read-only after construction, so handler lookups cannot change between
        // invocations.
        activities = Collections.unmodifiableMap( map );
    }

    /**
     * Process the faults. First check whether we have handled any activities for
     * this holder, otherwise perform the parent. This will stop higher fault
     * holders handling faults that are handled at a lower point in the document
     * tree
     */
    public void perform( Map containers, SOAPFaultException fault ) throws BpelException
    {
        BpelActivity activity = getActivity( fault );

        // Only when neither a specific nor a catch-all handler exists here does the fault pass
        // upward. This keeps outer scopes from seeing faults handled lower down.
        if( activity != null ) activity.perform( containers );
        else parent.perform( containers, fault );
    }

    /** Search for an activity given a SOAPFault. */
    private BpelActivity getActivity( SOAPFaultException fault )
    {
        return getActivity( getKey( fault ) );
    }

    /** Get the activity given the key. First try a definite match, using the
     * key, if that does not find anything then try using the default. If that
     * returns null, then the parent will be performed.
     */
    private BpelActivity getActivity( Object key )
    {
        // A fault with neither an xsi:type nor a detail child has a null key, so only the
        // catch-all can match it.
        BpelActivity activity = (BpelActivity)activities.get( key );

        // not specific, see if we have a generic one
        if( activity == null )
            activity = (BpelActivity)activities.get( null );

        return activity;
    }

    /**
     * Util method to create a key against the BpelFaultHolderInfo. Note that the
     * actual type of the key returned is not in any way guaranteed.
     */
    private Object getKey( BpelFaultHandlerInfo handler )
    {
        final QName qname = handler.getType();
        return ( qname == null ? (Object)handler.getElement() : qname );
    }

    private Object getKey( SOAPFaultException fault )
    {
        final QName qname = getXsiType( fault );
        // xsi:type takes precedence; the element name is used only when no type resolves.
        return (qname == null ? (Object)getElementName( fault ) : qname);
    }

    /**
     * See if the fault has an xsi:type attribute in the detail. This could be
     * on the detail itself, or on the first detail child.
     */
    private QName getXsiType( SOAPFaultException fault )
    {
        SOAPElement element = fault.getDetail();
        if( element == null ) return null;

        QName type = getXsiType( element );

        if( null == type )
        {
            // Only the first detail child is inspected; later children are never examined.
            final Iterator children = element.getChildElements();
            if( children.hasNext() )
            {
                element = (SOAPElement)children.next();

                type = getXsiType( element );
            }
        }
        return type;
    }

    /** Return the xsi:type value on this element, null if not found. */
    private QName getXsiType( SOAPElement element )
    {
        final String type = element.getAttributeValue( XSI_TYPE );
        if( type == null ) return null;

        // The prefix before the ':' may or may not exist
        final int sep = type.indexOf( ':' );
        // For "tns:Order" the prefix is "tns" and the local part is "Order". A value without a
        // colon looks up the empty prefix.
        final String prefix = (sep == -1 ? "" : type.substring( 0, sep ));
        final String local = (sep == -1 ? type : type.substring( sep + 1 ));
        final String ns = element.getNamespaceURI( prefix );

        // A prefix that does not resolve gives null, so matching falls back to the element name.
        return (ns == null ? null : new QName( ns, local ));
    }

    /** Return the name of the first detail child, null if there is none. */
    private QName getElementName( SOAPFaultException fault )
    {
        final SOAPElement detail = fault.getDetail();
        if( detail == null ) return null;
        final Iterator children = detail.getChildElements();
        // An empty detail yields a null key.
        if( !children.hasNext() ) return null;
        final Name name = ((SOAPElement)children.next()).getElementName();
        return new QName( name.getURI(), name.getLocalName() );
    }

    private static final NullFaultHolder NULL_HOLDER = NullFaultHolder.createHolder();

    /**
     * End of every parent chain. Its constructor passes null info, so setFaultHandlers is
     * overridden to keep the base version from reading it. activities stays null, which is
     * harmless because perform is overridden.
     */
    private static class NullFaultHolder extends BpelFaultHolder
    {
        private static final I18NHelper resources = I18NHelper.getInstance( NullFaultHolder.class );

        private static NullFaultHolder createHolder()
        {
            try
            {
                return new NullFaultHolder();
            }
            catch( BpelException e )
            {
                return null;
            }
        }

        private NullFaultHolder() throws BpelException
        {
            super( (BpelProcess)null, (BpelFaultHolderInfo)null );
        }

        /** The null holder has no parent. */
        protected void setParent( BpelFaultHolder parent )
        {
            // do nothing
        }

        protected void setFaultHandlers( BpelFaultHolderInfo info, BpelProcess process )
            throws BpelException
        {
            // will perform nothing - we should not really get here!
        }

        /**
         * Throw the original exception wrapped in a BpelException, so that a
         * fault no holder handles is not suppressed.
         */
        public void perform( Map containers, SOAPFaultException fault )
            throws BpelException
        {
            throw new BpelException( resources.msg( "no.fault.handler" ), fault );
        }
    }
}
