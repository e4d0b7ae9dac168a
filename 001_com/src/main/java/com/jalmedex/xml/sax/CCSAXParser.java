/*
 * Adapts the event callbacks of XmlParserBase into SAX ContentHandler calls, and tracks namespace
 * scopes so that getNamespaces and getNamespaceLookup report the prefixes in force at the current
 * element. Scopes live in an array of NamespaceContext indexed by depth: enterScope fills or
 * reuses the slot for a depth and makes it current, and leaveScope restores the slot one level up.
 * enterScope and leaveScope read the array's length, so initNamespaces must run before them. Each
 * event is dropped when no handler is set. Every startElement hands the handler the same
 * LocalAttributes object, refilled for each element.
 */
package com.jalmedex.xml.sax;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.NamespaceLookup;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.NamespacesProvider;
import com.jalmedex.xml.XmlParserBase;

import java.io.File;
import java.io.FileReader;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A SAX parser implementation.
 */
public class CCSAXParser
  extends XmlParserBase
  implements NamespacesProvider
{
  private static final Logger logger= LogControl.getLogger( CCSAXParser.class );
  /**
   * Starting number of scope slots; enterScope doubles the array whenever depth reaches its
   * length.
   */
  private static final int DEFAULT_MAX_DEPTH= 16;

  private ContentHandler contentHandler;
  private NamespaceContext[] namespaces;
  private NamespaceContext currentNamespaces;

  /**
   * Its init overwrites the previous element's attributes, so a handler must read them during
   * startElement rather than keep the object.
   */
  private final LocalAttributes localAttribs= new LocalAttributes( );

  public CCSAXParser( )
  {
    super( null );
  }

  public CCSAXParser( StringInternTable aInternTable )
  {
    super( aInternTable );
  }

  public void setContentHandler( ContentHandler handler )
  {
    contentHandler= handler;
  }

  public ContentHandler getContentHandler( )
  {
    return contentHandler;
  }

  /**
   * hasSigChars is ignored, so every text run, whitespace included, goes to characters and none
   * goes to ignorableWhitespace.
   */
  protected void characters( char[] arrayText, int offset, int len, boolean hasSigChars )
    throws SAXException
  {
    if ( contentHandler != null )
    {
      contentHandler.characters( arrayText, offset, len );
    }
  }

  protected void cdata( char[] arrayText, int offset, int length )
    throws SAXException
  {
    // CDATA content arrives at the handler as ordinary characters, so the handler cannot tell it
    // apart from plain text.
    characters( arrayText, offset, length, true );
  }

  /**
   * Comments are dropped and the handler never sees them.
   */
  protected void comment( char[] arrayText, int commentStart, int len )
    throws SAXException
  {
    // do nothing
  }

  protected void enterScope(int depth)
  {
    // The array grows only when depth equals its length, so depth must rise one level at a time;
    // with 16 slots, entering depth 16 doubles the array to 32 before slot 16 is used.
    if ( namespaces.length == depth )
    {
      namespaces= ( NamespaceContext[] ) ArrayUtils.growArray( namespaces, namespaces.length << 1 );
    }

    // A context left from an earlier element at this depth is cleared and relinked to the new
    // parent rather than allocated again.
    NamespaceContext ns= namespaces[ depth ];
    if ( ns == null )
    {
      namespaces[ depth ]= currentNamespaces= new NamespaceContext( currentNamespaces );
    }
    else
    {
      ns.clearNamespacePrefixes( );
      ns.setParentNamespaces( currentNamespaces );
      currentNamespaces= ns;
    }
  }

  protected void initNamespaces( )
  {
    if ( namespaces == null )
    {
      namespaces= new NamespaceContext[ DEFAULT_MAX_DEPTH ];
    }
    // The first scope entered gets a null parent, and lookups before any scope is entered return
    // null.
    currentNamespaces= null;
  }

  protected NamespaceLookup getNamespaceLookup( )
  {
    return currentNamespaces;
  }

  protected void startDocument( )
    throws SAXException
  {
    if ( contentHandler != null )
    {
      contentHandler.startDocument( );
    }
  }

  protected void startElement(ElementInfo elInfo, AttributeInfo[] attribs, int numAttribs)
    throws SAXException
  {
    if ( contentHandler != null )
    {
      // The shared attribute view must be refilled before the callback, since it still holds the
      // previous element's attributes.
      localAttribs.init( numAttribs, attribs );
      contentHandler.startElement( elInfo.getUri( ), elInfo.getLocalName( ), elInfo.getQName( ), localAttribs );
    }
  }

  protected void endElement( ElementInfo elInfo )
    throws SAXException
  {
    if ( contentHandler != null )
    {
      contentHandler.endElement( elInfo.getUri( ), elInfo.getLocalName( ), elInfo.getQName( ) );
    }
  }

  protected void processingInstruction(char[] targetText, int targetStart, int targetLen, char[] dataText, int dataStart, int dataLen)
    throws SAXException
  {
    // Both strings are built even when no handler is set.
    String target= new String( targetText, targetStart, targetLen );
    String data= new String( dataText, dataStart, dataLen );
    if ( contentHandler != null )
    {
      contentHandler.processingInstruction( target, data );
    }
  }

  protected void leaveScope(int depth)
  {
    if (depth >= namespaces.length)
    {
      logger.error( "problem with depth=" + depth + " as only have namespaces to depth " + namespaces.length );
    }
    // Leaving depth 3 makes namespaces[2] current, which is the context enterScope(2) set up;
    // leaving depth 0 returns to null.
    currentNamespaces= depth == 0 ? null : namespaces[ depth - 1 ];
  }

  protected void addNamespacePrefix( String name, String uri )
    throws SAXException
  {
    // The prefix goes on the current scope, so enterScope must already have run for this element,
    // and it is registered before the handler hears of the mapping.
    currentNamespaces.addNamespacePrefix( name, uri );
    if ( contentHandler != null )
    {
      contentHandler.startPrefixMapping( name, uri );
    }
  }

  public Namespaces getNamespaces( )
  {
    return currentNamespaces;
  }

  /**
   * Parses the file named by the first argument, or the built-in sample when none is given, and
   * prints each SAX event.
   */
  public static void main( String[] args )
    throws Exception
  {
    String in;
    if ( args.length > 0 )
    {
      File file= new File( args[ 0 ] );
      FileReader reader= new FileReader( file );
      // The buffer is sized from the file's length and filled by one read; the string takes only
      // the chars that read returned.
      char[] chars= new char[ ( int ) file.length( ) ];
      int read= reader.read( chars );
      in= new String( chars, 0, read );
    }
    else
    {
      in= "<root>\n" +
      "  <tns:property\n" +
      "   xmlns:tns=\"http://tempuri.org/xsd\"\n" +
      "   name=\"com.jalmedex.capeconnect.naming.provider\"\n" +
      "   tns:value=\"com.jalmedex.capeconnect.call.corba.COSNamingProvider\"\n" +
      "  >\n" +
      "    <tns:content>blah&#xA;&#xD;</tns:content>\n" +
      "  </tns:property>\n" +
      "  <mytext>tester</mytext>\n" +
      "  <node>     mixed data     <!-- this is a test --><![CDATA[This is a bunch !%#>> ]]><!-- the second line -->\n" +
      "  </node>\n" +
      "</root>\n";
    }
    System.out.println( in );

    // Prints every event except setDocumentLocator, which does nothing.
    ContentHandler handler= new ContentHandler()
        {
          public void characters(char[] ch, int start, int length)
          {
            System.out.println( "characters: '" + new String( ch, start, length ) + "'" );
          }
          public void endDocument()
          {
            System.out.println( "endDocument" );
          }
          public void endElement(String nsUri, String localName, String qName)
          {
            System.out.println( "endElement: uri='" + nsUri + "', localName='" + localName + "'', qName='" + qName + "'" );
          }
          public void endPrefixMapping(String prefix)
          {
            System.out.println( "endPrefixMapping: prefix='" + prefix + "'" );
          }
          public void ignorableWhitespace(char[] ch, int start, int length)
          {
            System.out.println( "ignorableWhitespace: '" + new String( ch, start, length ) + "'" );
          }
          public void processingInstruction(String target, String data)
          {
            System.out.println( "processingInstruction: target='" + target + "', data='" + data + "'" );
          }
          public void setDocumentLocator(Locator locator)
          {
          }
          public void skippedEntity(String name)
          {
            System.out.println( "skippedEntity: name='" + name + "'" );
          }
          public void startDocument()
          {
            System.out.println( "startDocument" );
          }
          public void startElement(String nsUri, String localName, String qName, Attributes attrs)
          {
            String attribStr= "";
            // Lists each attribute as {'uri',localName,qName,"value"}, joined by commas.
            if ( attrs != null && attrs.getLength( ) > 0 )
            {
              StringBuffer buf= new StringBuffer( );
              String comma= "";
              for ( int i= 0, len= attrs.getLength( ); i < len; i++ )
              {
                buf.append( comma )
                    .append( "{'" ).append( attrs.getURI( i ) ).append( "',")
                    .append( attrs.getLocalName( i ) ).append( ',' )
                    .append( attrs.getQName( i ) ).append( ",\"" )
                    .append( attrs.getValue( i ) ).append( "\"}" );
                // The separator stays empty for the first entry, so commas appear only between
                // entries.
                comma= ",";
              }
              attribStr= buf.toString( );
            }
            System.out.println( "startElement: uri='" + nsUri + "', localName='" + localName + "', qName='" + qName + "', localAttribs=[" + attribStr + "]" );
          }
          public void startPrefixMapping(String prefix, String uri)
          {
            System.out.println( "startPrefixMapping: prefix='" + prefix + "', uri='" + uri + "'" );
          }
        };
    CCSAXParser parser= new CCSAXParser( );
    parser.setContentHandler( handler );
    parser.parseText( in );
  }

  /**
   * Presents the parser's AttributeInfo array through the SAX Attributes interface, with the name
   * lookups searching only the first numAttributes entries.
   */
  private final class LocalAttributes
    implements Attributes
  {
    int numAttributes;
    AttributeInfo[] attribInfo;

    void init(int numAttributes, AttributeInfo[] attribInfo)
    {
      this.numAttributes= numAttributes;
      this.attribInfo= attribInfo;
    }

    public int getLength( )
    {
      return getNumAttributes( );
    }

    public String getURI(int i)
    {
      // The URI goes through StringUtils.normalizeToEmpty, the same step getIndex applies when
      // comparing, so a lookup by uri matches what getURI reports.
      return StringUtils.normalizeToEmpty( attribInfo[ i ].getUri( ), false );
    }

    public String getLocalName(int i)
    {
      return attribInfo[ i ].getLocalName( );
    }

    public String getQName(int i)
    {
      return attribInfo[ i ].getQName( );
    }

    public String getType(int i)
    {
      // includes all attributes with no expanded attribute type (i.e. a string)
      return "CDATA";
    }

    public String getValue(int i)
    {
      return attribInfo[ i ].getValue( );
    }

    public int getIndex(String uri, String localPart)
    {
      // A linear scan where the first match wins; uri and localPart must be non-null, because
      // equals is called on them.
      for ( int j= 0; j < numAttributes; j++ )
      {
        AttributeInfo info= attribInfo[ j ];
        if ( localPart.equals( info.getLocalName( ) ) && uri.equals( StringUtils.normalizeToEmpty( info.getUri( ), false ) ) )
        {
          return j;
        }
      }

      return -1;
    }

    public int getIndex(String qName)
    {
      for ( int i= 0; i < numAttributes; i++ )
      {
        // The same first-match scan, comparing qualified names; qName must be non-null.
        if ( qName.equals( attribInfo[ i ].getQName( ) ) )
        {
          return i;
        }
      }

      return -1;
    }

    public String getType(String uri, String localName)
    {
      return "CDATA";
    }

    public String getType(String qName)
    {
      return "CDATA";
    }

    public String getValue(String uri, String localName)
    {
      int index= getIndex( uri, localName );
      // An index of -1 means no attribute matched, so null is returned instead of indexing the
      // array.
      return index == -1 ? null : attribInfo[ index ].getValue( );
    }

    public String getValue(String qName)
    {
      int i;
      // The loop has an empty body and stops at the first match or at numAttributes; with three
      // attributes and no match, i ends at 3 and null is returned.
      for ( i= 0; i < numAttributes && !qName.equals( attribInfo[ i ].getQName( ) ); i++ );
      return i == numAttributes ? null : attribInfo[ i ].getValue( );
    }
  }
}
