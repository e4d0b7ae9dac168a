/*
 * Builds a BpelProcessInfo from the SAX events of a BPEL document whose root element must be
 * process. Each startElement pushes the element's qualified name onto qnameStack and then walks
 * that stack from the root with next(). Each start method consumes one level and hands on to the
 * method for the child, so the method that sees next() return null is the one for the element just
 * opened. The objects being filled (process, container, sequence, assign, copy, invoke, fault
 * handler and pending activity) live in the context map: one event sets them and later events read
 * them. Errors are BpelMetadataExceptions wrapped in SAXException, which BpelParser unwraps and
 * rethrows.
 */
package com.jalmedex.capeconnect.bpel.parser;

import com.jalmedex.capeconnect.bpel.metadata.BpelActivityInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelAssignInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelContainerInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelEmptyInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelFaultHandlerInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelFaultHolderInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelInvokeInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelMetadataException;
import com.jalmedex.capeconnect.bpel.metadata.BpelProcessInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelReceiveInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelReplyInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelSequenceInfo;
import com.jalmedex.capeconnect.bpel.metadata.BpelServiceInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.net.NetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class BpelSaxHandler extends DefaultHandler {

  private static final Logger logger = LogControl.getLogger( BpelSaxHandler.class );
  private static final I18NHelper resources = I18NHelper.getInstance( BpelSaxHandler.class );

  /**
   * Exact element path, root first, under which characters() treats text as a part value. It is
   * compared with the whole stack by List.equals, so text at any other depth or path is ignored.
   */
  private static final List VALUES_PATH = new ArrayList( 5 );

  static {
    VALUES_PATH.add( BpelSaxUtils.PROCESS );
    VALUES_PATH.add( BpelSaxUtils.CONTAINERS );
    VALUES_PATH.add( BpelSaxUtils.CONTAINER );
    VALUES_PATH.add( BpelSaxUtils.MESSAGE );
    VALUES_PATH.add( BpelSaxUtils.PART );
  }

  /**
   * Names of the currently open elements, root at index 0. endElement pops what startElement
   * pushed, so the stack mirrors the open path.
   */
  private List qnameStack;
  /**
   * Cursor into qnameStack used by next() while one startElement call walks the path. It is reset
   * to 0 at each startElement.
   */
  private int stackIndex;

  /**
   * Text of the part element currently open, gathered across characters() calls.
   */
  private StringBuffer partText;

  /**
   * Handed to BpelProcessInfo and used by getUrl for import locations. BpelParser passes the
   * directory that holds the BPEL file.
   */
  private URL baseUrl;
  /**
   * Current objects, keyed by the BpelSaxUtils element names plus the string key "activity".
   * Entries are replaced as new elements open and are not removed on endElement, so the latest
   * container, sequence, assign or invoke stays current until the next one of its kind opens.
   */
  private Map context;

  public BpelSaxHandler( URL baseUrl ) {
    setBaseUrl( baseUrl );
  }

  public void setBaseUrl( URL url ) {
    this.baseUrl = url;
  }

  public URL getBaseUrl() {
    return baseUrl;
  }

  private void setProcess( BpelProcessInfo process ) {
    context.put( BpelSaxUtils.PROCESS, process );
  }

  public BpelProcessInfo getProcess() {
    return (BpelProcessInfo) context.get( BpelSaxUtils.PROCESS );
  }

  private void setContainer( BpelContainerInfo container ) {
    context.put( BpelSaxUtils.CONTAINER, container );
  }

  private BpelContainerInfo getContainer() {
    return (BpelContainerInfo) context.get( BpelSaxUtils.CONTAINER );
  }

  private void setSequence( BpelSequenceInfo sequence ) {
    context.put( BpelSaxUtils.SEQUENCE, sequence );
  }

  private BpelSequenceInfo getSequence() {
    return (BpelSequenceInfo) context.get( BpelSaxUtils.SEQUENCE );
  }

  private void setActivity( BpelActivityInfo activity ) {
    context.put( "activity", activity );
  }

  private BpelActivityInfo getActivity() {
    return (BpelActivityInfo) context.get( "activity" );
  }

  /**
   * Also stores the assign as the pending activity, so the caller that started it (startSequence
   * or startCatch) picks it up; setInvoke does the same for an invoke.
   */
  private void setAssign( BpelAssignInfo assign ) {
    setActivity( assign );
    context.put( BpelSaxUtils.ASSIGN, assign );
  }

  private BpelAssignInfo getAssign() {
    return (BpelAssignInfo) context.get( BpelSaxUtils.ASSIGN );
  }

  private void setAssignCopy( BpelAssignInfo.CopyInfo copy ) {
    context.put( BpelSaxUtils.ASSIGN_COPY, copy );
  }

  private BpelAssignInfo.CopyInfo getAssignCopy() {
    return (BpelAssignInfo.CopyInfo) context.get( BpelSaxUtils.ASSIGN_COPY );
  }

  private void setInvoke( BpelInvokeInfo invoke ) {
    setActivity( invoke );
    context.put( BpelSaxUtils.INVOKE, invoke );
  }

  public BpelInvokeInfo getInvoke() {
    return (BpelInvokeInfo) context.get( BpelSaxUtils.INVOKE );
  }

  /**
   * Called just after a catch or catchAll opens, so the top of the stack is that element and the
   * entry below it is its parent. Under invoke the handler goes to the current invoke, under
   * faultHandlers to the process; any other shape gives null.
   */
  private BpelFaultHolderInfo getHandlers() {
    QName handler = get( qnameStack.size() - 1 );
    QName holder = get( qnameStack.size() - 2 );
    if( handler == BpelSaxUtils.CATCH || handler == BpelSaxUtils.CATCH_ALL ) {
      if( holder == BpelSaxUtils.INVOKE ) {
        return getInvoke();
      } else if( holder == BpelSaxUtils.FAULT_HANDLERS ) {
        return getProcess();
      }
    }

    return null;
  }

  /**
   * catch and catchAll share this one entry, so the most recently opened handler receives the next
   * activity.
   */
  private void setHandler( BpelFaultHandlerInfo handler ) {
    context.put( BpelSaxUtils.CATCH, handler );
  }

  private BpelFaultHandlerInfo getHandler() {
    return (BpelFaultHandlerInfo) context.get( BpelSaxUtils.CATCH );
  }

  //Meat of the code...

  public void startDocument() throws SAXException {
    // Checked here because the process info is built from the base URL; the exception stops the
    // parse before any element is handled.
    if( getBaseUrl() == null )
      throw new SAXException( resources.msg( "no.base.url" ) );

    // The stack and context are made fresh for each document, so nothing from an earlier parse
    // with this handler survives.
    qnameStack = new ArrayList( 19 );
    stackIndex = 0;

    context = CollectionsFactory.createMap( 19 );

    try {
      setProcess( new BpelProcessInfo( getBaseUrl() ) );
    } catch( BpelMetadataException e ) {
      // BpelParser unwraps this SAXException and rethrows the BpelMetadataException itself.
      throw new SAXException( e );
    }
  }

  public void startPrefixMapping( String prefix, String uri ) throws SAXException {
    // The process was created in startDocument, so it exists even when prefix mappings arrive
    // before the first element.
    getProcess().addNamespace( prefix, uri );
  }

  public void startElement( String namespaceURI, String localName,
                            String qName, Attributes atts )
      throws SAXException {

    stackIndex = 0;
    // Example: when a from opens inside process/sequence/assign/copy, startProcess reads sequence,
    // startSequence reads assign, startAssign reads copy and startAssignCopy reads from. The
    // following next() returns null there, so the from info is recorded.
    push( BpelSaxUtils.getQName( namespaceURI, localName ) );

    QName qname = next();
    // QNames are compared by identity, so a match needs getQName to return the same instances as
    // the BpelSaxUtils constants. A root other than process is rejected.
    if( qname == BpelSaxUtils.PROCESS ) {

      try {
        startProcess( atts );
      } catch( BpelMetadataException e ) {
        throw new SAXException( e );
      }

    } else {
      throw new SAXException( new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) ) );
    }
  }

  public void endElement( String namespaceURI, String localName, String qName ) throws SAXException {
    // Removing the top keeps the stack equal to the open path for the next startElement and for
    // characters().
    pop();
  }

  private void startProcess( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    // null means the process element itself has just opened, so its own attributes are read.
    if( qname == null ) {
      String name = atts.getValue( "name" );
      String ns = atts.getValue( "targetNamespace" );

      BpelProcessInfo process = getProcess();
      process.setName( name );
      process.setTargetNs( ns );

    } else if( qname == BpelSaxUtils.IMPORT ) {
      startImport( atts );
    } else if( qname == BpelSaxUtils.SERVICES ) {
      startServices( atts );
    } else if( qname == BpelSaxUtils.CONTAINERS ) {
      startContainers( atts );
    } else if( qname == BpelSaxUtils.SEQUENCE ) {
      startSequence( atts );
    } else if( qname == BpelSaxUtils.FAULT_HANDLERS ) {
      startFaultHandlers( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startImport( Attributes atts ) throws BpelMetadataException {
    checkLeaf();
    String ns = atts.getValue( "namespace" );
    String location = atts.getValue( "location" );

    // The location is turned into a URL from the base URL before it is stored.
    getProcess().addImport( ns, getUrl( location ) );
  }

  private void startServices( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      return;
    } else if( qname == BpelSaxUtils.SERVICE ) {
      startService( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startService( Attributes atts ) throws BpelMetadataException {
    checkLeaf();
    String name = atts.getValue( "name" );
    String port = atts.getValue( "port" );

    getProcess().addService( new BpelServiceInfo( getProcess(), name, port ) );

  }

  private void startContainers( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      return;
    } else if( qname == BpelSaxUtils.CONTAINER ) {
      startContainer( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startContainer( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      String name = atts.getValue( "name" );
      String message = atts.getValue( "messageType" );
      // The new container becomes current, so the parts that follow are added to it.
      BpelContainerInfo container = new BpelContainerInfo( name, message, getProcess() );
      setContainer( container );
      getProcess().addContainer( container );
    } else if( qname == BpelSaxUtils.MESSAGE ) {
      startMessage( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startMessage( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    // The message element adds nothing itself; only its part children record data.
    if( qname == null ) {
    } else if( qname == BpelSaxUtils.PART ) {
      startPart( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startPart( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      String name = atts.getValue( "name" );
      String type = atts.getValue( "type" );
      // Added to the most recently opened container. partText is reset so that text from an
      // earlier part does not run into this one.
      getContainer().addPart( name, type );
      partText = new StringBuffer();
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  public void characters( char[] ch, int start, int length ) throws SAXException {
    if( VALUES_PATH.equals( qnameStack ) ) {

      BpelContainerInfo container = getContainer();
      List partnames = container.getPartNames();
      // The part being filled is taken as the last name in the container's part list.
      String partname = (String) partnames.get( partnames.size() - 1 );

      // Text can arrive in several chunks, so the whole gathered text is trimmed and stored again
      // each time. For example, chunks "  ab" and "c " store "ab" and then "abc", and the later
      // value replaces the earlier one.
      partText.append( ch, start, length );
      String content = partText.toString().trim();
      content = StringUtils.normalizeToNull( content, false );
      if( content != null ) {
        container.setValue( partname, content );
      }
    }
  }

  private void startSequence( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      String name = atts.getValue( "name" );

      // A second sequence replaces the current one in context, so activities opened after it go to
      // the new sequence.
      BpelSequenceInfo sequence = new BpelSequenceInfo( getProcess() );
      sequence.setName( name );

      getProcess().addSequence( sequence );

      setSequence( sequence );
    } else {
      // Cleared first so that only an activity started by this very element is added. Nested
      // elements such as a copy or a catch leave it null and add nothing.
      setActivity( null );
      startActivity( qname, atts );
      BpelActivityInfo activity = getActivity();
      if( activity != null ) {
        getSequence().addActivity( activity );
        setActivity( null );
      }
    }
  }

  private void startActivity( QName qname, Attributes atts ) throws BpelMetadataException {
    if( qname == BpelSaxUtils.RECEIVE ) {
      startReceive( atts );
    } else if( qname == BpelSaxUtils.EMPTY ) {
      startEmpty( atts );
    } else if( qname == BpelSaxUtils.ASSIGN ) {
      startAssign( atts );
    } else if( qname == BpelSaxUtils.INVOKE ) {
      startInvoke( atts );
    } else if( qname == BpelSaxUtils.REPLY ) {
      startReply( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startReceive( Attributes atts ) throws BpelMetadataException {
    checkLeaf();
    String portType = atts.getValue( "portType" );
    String operation = atts.getValue( "operation" );
    String container = atts.getValue( "container" );

    BpelReceiveInfo receive = new BpelReceiveInfo( getProcess() );
    receive.setInfo( portType, operation, container );

    setActivity( receive );
  }

  private void startEmpty( Attributes atts ) throws BpelMetadataException {
    checkLeaf();
    setActivity( new BpelEmptyInfo() );
  }

  private void startAssign( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      // The new assign also becomes the pending activity that the caller adds to its sequence or
      // handler.
      setAssign( new BpelAssignInfo( getProcess() ) );
    } else if( qname == BpelSaxUtils.ASSIGN_COPY ) {
      startAssignCopy( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }

  }

  private void startAssignCopy( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    // Read from the attributes of the element just opened, which is from or to. At copy level the
    // value goes unused.
    String container = atts.getValue( "container" );
    if( qname == null ) {
      setAssignCopy( getAssign().createCopyInfo() );
    } else if( qname == BpelSaxUtils.ASSIGN_FROM ) {
      // Elements nested inside from or to are passed over without error.
      if( next() != null ) {
        return;
      }
      String part = atts.getValue( "part" );
      getAssignCopy().setFromInfo( container, part );
    } else if( qname == BpelSaxUtils.ASSIGN_TO ) {
      if( next() != null ) {
        return;
      }
      String part = atts.getValue( "part" );
      getAssignCopy().setToInfo( container, part );
      // A copy joins the assign only when its to element opens; a copy without a to is never
      // added.
      getAssign().addCopy( getAssignCopy() );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void startInvoke( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      String portType = atts.getValue( "portType" );
      String operation = atts.getValue( "operation" );
      String input = atts.getValue( "inputContainer" );
      String output = atts.getValue( "outputContainer" );

      BpelInvokeInfo invoke = new BpelInvokeInfo( getProcess() );
      invoke.setInfo( portType, operation, input, output );

      // Kept as the current invoke so that its catch children can find it through getHandlers.
      setInvoke( invoke );
    } else if( qname == BpelSaxUtils.CATCH ) {
      startCatch( atts );
    } else if( qname == BpelSaxUtils.CATCH_ALL ) {
      startCatch( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }

  }

  private void startCatch( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    if( qname == null ) {
      String name = atts.getValue( "faultName" );
      // getHandlers decides whether the handler belongs to the current invoke or to the process.
      // The result becomes current for the activity that follows.
      setHandler( getHandlers().addFaultHandler( name ) );
    } else {
      setActivity( null );
      startActivity( qname, atts );
      BpelActivityInfo activity = getActivity();
      if( activity != null ) {
        getHandler().setActivity( activity );
        // Cleared after handing it to the handler. startSequence, which called down through the
        // invoke to here, then finds no activity and does not add it to the sequence as well.
        setActivity( null );
      }
    }
  }

  private void startReply( Attributes atts ) throws BpelMetadataException {
    checkLeaf();
    String portType = atts.getValue( "portType" );
    String operation = atts.getValue( "operation" );
    String container = atts.getValue( "container" );

    BpelReplyInfo reply = new BpelReplyInfo( getProcess() );
    reply.setInfo( portType, operation, container );

    setActivity( reply );
  }

  private void startFaultHandlers( Attributes atts ) throws BpelMetadataException {
    QName qname = next();
    // The faultHandlers element itself records nothing.
    if( qname == null ) {
    } else if( qname == BpelSaxUtils.CATCH ) {
      startCatch( atts );
    } else if( qname == BpelSaxUtils.CATCH_ALL ) {
      startCatch( atts );
    } else {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  /**
   * Fails when a child is opening beneath an element that must stay a leaf, such as import,
   * service, receive, empty or reply. For example, any element inside import gives an
   * invalid.element error that lists the stack.
   */
  private void checkLeaf() throws BpelMetadataException {
    QName qname = next();
    if( qname != null ) {
      throw new BpelMetadataException( resources.msg( "invalid.element", qname, qnameStack ) );
    }
  }

  private void push( QName qname ) {
    qnameStack.add( qname );
  }

  private QName pop() {
    return (QName) qnameStack.remove( qnameStack.size() - 1 );
  }

  /**
   * Each call moves one level deeper along the open path. Past the top it returns null, which the
   * start methods read as "this element has just opened".
   */
  private QName next() {
    return get( stackIndex++ );
  }

  private QName get( int index ) {
    // Out-of-range indexes give null, so next() and getHandlers need no bounds checks of their
    // own.
    return (index > -1 && index < qnameStack.size()) ? (QName) qnameStack.get( index ) : null;
  }

  private URL getUrl( String location ) throws BpelMetadataException {
    try {
      return NetUtils.getURL( getBaseUrl(), location );
    } catch( MalformedURLException e ) {
      // Reported against the location as written, so the message shows the attribute value that
      // could not be used.
      throw new BpelMetadataException( resources.msg( "error.getting.url", location ), e );
    }
  }
}
