package com.jalmedex.xml.sax;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.xml.NamespaceContext;
import com.jalmedex.xml.Namespaces;
import com.jalmedex.xml.NamespacesProvider;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Maintains parser state.
 *
 */
public class ParserContext
  implements NamespacesProvider
{
  // public properties

  public boolean validating;

  /**
   * Public flags and strings record where the parser is within a SOAP envelope. reset clears them.
   */
  public boolean foundHeader;
  public boolean inHeader;

  public boolean foundBody;
  public boolean inBody;

  public boolean foundExtraContent;
  public boolean inExtraContent;

  /** Namespace uri for soap for this message. */
  public String soapEnvUri;

  public StringInternTable sharedInternTable;
  /**
   * Starts at -1 so that the first push puts the root element at depth 0.
   */
  public int depth;

  public String envelopeString;
  public String bodyString;
  public String headerString;

  // private properties

  private NamespaceContext[] namespacesStack= new NamespaceContext[16];

  /**
   * The outermost scope, current whenever depth is 0 or less. It is reused across resets and never
   * replaced.
   */
  private NamespaceContext rootNamespaces= new NamespaceContext( );
  public NamespaceContext currentNamespaces= rootNamespaces;

  private Map handlerProperties;
  private Map handlerValues;

  /**
   * Depth of the most recently installed stack context. -1 means none is active.
   */
  private int namespacesDepth;

  /**
   * Stored as flat (prefix, uri) pairs, so prefixPos is always even.
   */
  private String[] prefixes= new String[ 32 ];
  private int prefixPos= 0;
  private int storePrefixMappings;
  private int prefixesDepth;

  /**
   * Creates a new instance.
   *
   */
  public ParserContext( )
  {
    reset( );
  }

  /**
   * Request that the context reset its state.
   */
  public void reset( )
  {
    depth= -1;
    namespacesDepth= -1;
    foundHeader= false;
    inHeader= false;
    foundBody= false;
    inBody= false;
    foundExtraContent= false;
    inExtraContent= false;
    soapEnvUri= null;
    envelopeString= null;
    bodyString= null;
    headerString= null;
    if ( handlerProperties != null )
    {
      handlerProperties.clear( );
    }
    if ( handlerValues != null )
    {
      handlerValues.clear( );
    }
    currentNamespaces= rootNamespaces;
    rootNamespaces.clearNamespacePrefixes( );
    // Each reset starts a fresh intern table of size 47. Strings interned in an earlier parse are
    // not carried over.
    sharedInternTable= new StringInternTable( 47 );
    storePrefixMappings= 0;
    prefixesDepth= 0;
  }

  /**
   * Pushes to the next parsing level.
   * Called before parsing nested content, like a child element.
   */
  public void push( )
  {
    depth++;
    // Entering a depth other than the one recorded drops any stored prefix pairs.
    if ( depth != prefixesDepth )
    {
      prefixesDepth= depth;
      prefixPos= 0;
    }
  }

  /**
   * Pops from the current parsing level.
   * Called after parsing nested content, like a child element.
   * At this point, the namespace context should be reset to that for
   * the parent element.
   */
  public void pop( )
  {
    depth--;
    // Returning to depth 0 or less restores the root scope outright.
    if ( depth > 0 )
    {
      if ( depth < namespacesStack.length && currentNamespaces == namespacesStack[ depth ] )
      {
        currentNamespaces= ( NamespaceContext ) currentNamespaces.getParentNamespaces( );
        namespacesDepth= -1;

        // check if have a deeper parent in stack
        int i= depth;
        // Walks down the stack for the nearest lower slot holding the restored context. Its index
        // becomes namespacesDepth. If there is none, namespacesDepth stays -1.
        do
        {
          if ( --i < 0 )
          {
            // no deeper parents
            prefixesDepth= -1;
            prefixPos= 0;

            return ;
          }
        }
        while ( currentNamespaces != namespacesStack[ i ] );

        namespacesDepth= i;
      }
    }
    else
    {
      currentNamespaces= rootNamespaces;
      namespacesDepth= -1;
    }
    prefixesDepth= -1;
    prefixPos= 0;
  }

  /**
   * Call when declaring namespace prefix for the current element.
   */
  public void addNamespacePrefix(String prefix, String uri)
  {
    // check if depth is greater than that for when namespaces was last created
    if ( depth > namespacesDepth )
    {
      // create namespaces for this element, and push onto the stack
      NamespaceContext nss;
      if ( depth >= namespacesStack.length )
      {
        // Grows to twice the depth, so depth 16 gives 32 slots.
        namespacesStack= ( NamespaceContext[] )
          ArrayUtils.growArray( namespacesStack, depth << 1 );
        nss= namespacesStack[ depth ]= new NamespaceContext( currentNamespaces );
      }
      else
      {
        nss= namespacesStack[ depth ];
        if ( nss != null )
        {
          nss.clearNamespacePrefixes( );
          nss.setParentNamespaces( currentNamespaces );
        }
        else
        {
          nss= namespacesStack[ depth ]= new NamespaceContext( currentNamespaces );
        }
      }
      namespacesDepth= depth;
      currentNamespaces= nss;
    }
    currentNamespaces.addNamespacePrefix( prefix, uri );
    if ( storePrefixMappings > 0 )
    {
      // update prefixes if necessary
      if ( depth >= prefixesDepth )
      {
        prefixesDepth= depth + 1;
        prefixPos= 0;
      }
      else if ( prefixPos == prefixes.length )
      {
        String[] tmp= new String[ prefixPos << 1 ];
        System.arraycopy( prefixes, 0, tmp, 0, prefixPos );
        prefixes= tmp;
      }
      prefixes[ prefixPos++ ]= prefix;
      prefixes[ prefixPos++ ]= uri;
    }
  }

  /**
   * Replays previously stored prefix mappings.
   *
   * @param handler the handler to replay to.
   * @throws SAXException if the handler fails.
   */
  public void replayPrefixMappings(PrefixMappingReplayable handler)
    throws SAXException
  {
    int i= 0;
    if ( prefixPos > 0 )
    {
      // Replays the pairs in the order they were declared.
      while ( i < prefixPos )
      {
        String prefix= prefixes[ i++ ];
        String uri= prefixes[ i++ ];
        handler.replayPrefixMapping( prefix, uri );
      }
    }
  }


  public boolean storingPrefixMappings( )
  {
    return storePrefixMappings > 0;
  }

  /**
   * Nested requests are counted. Only the last release discards the stored pairs. An unmatched
   * release from 0 goes to -1 and is clamped back to 0 without clearing anything.
   */
  public void storePrefixMappings(boolean store)
  {
    if ( store )
    {
      storePrefixMappings++;
    }
    else
    {
      if ( --storePrefixMappings ==0 )
      {
        prefixPos= 0;
        prefixesDepth= 0;
      }
      else if ( storePrefixMappings < 0 )
      {
        storePrefixMappings= 0;
      }
    }
  }

  public void setConfigProperty( String key, Object value )
  {
    // A null value removes the key. The map is created only when the first value is stored.
    if ( value == null )
    {
      if ( handlerProperties != null )
      {
        handlerProperties.remove( key );
      }
    }
    else
    {
      if ( handlerProperties == null )
      {
        handlerProperties= new HashMap( );
      }
      handlerProperties.put( key, value );
    }
  }

  public Object getConfigProperty( String key )
  {
    return handlerProperties == null ? null : handlerProperties.get( key );
  }

  public void setHandlerValue( String key, Object value )
  {
    // Same rules as config properties: null removes and the map is created lazily. reset clears
    // it.
    if ( value == null )
    {
      if ( handlerValues != null )
      {
        handlerValues.remove( key );
      }
    }
    else
    {
      if ( handlerValues == null )
      {
        handlerValues= new HashMap( );
      }
      handlerValues.put( key, value );
    }
  }

  public Object getHandlerValue( String key )
  {
    return handlerValues == null ? null : handlerValues.get( key );
  }

  public Namespaces getNamespaces( )
  {
    return currentNamespaces;
  }
}
