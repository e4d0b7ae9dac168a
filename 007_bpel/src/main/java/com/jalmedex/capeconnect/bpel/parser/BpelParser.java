package com.jalmedex.capeconnect.bpel.parser;

import com.jalmedex.capeconnect.bpel.metadata.BpelMetadataException;
import com.jalmedex.capeconnect.bpel.metadata.BpelProcessInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.sax.CCSAXParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.xml.sax.SAXException;

public class BpelParser {

  private static final Logger logger = LogControl.getLogger( BpelParser.class );
  private static final I18NHelper resources = I18NHelper.getInstance( BpelParser.class );

  public BpelProcessInfo parse( URL url ) throws BpelMetadataException {
    // Only the file part of the URL is used, as a local path, so the URL must name a local file.
    // An encoded URL names the file by its decoded path; one that is no valid URI, as File.toURL
    // makes of a path with a space, by its path as written.
    String path = url.getFile();
    try {
      String decoded = url.toURI().getPath();
      if( decoded != null ) {
        path = decoded;
      }
    } catch( URISyntaxException e ) {
      // not a valid URI; the path is used as written
    }
    return parse( path );
  }

  public BpelProcessInfo parse( String filename ) throws BpelMetadataException {
    return parse( new File( filename ) );
  }

  public BpelProcessInfo parse( File file ) throws BpelMetadataException {
    try {
      FileReader r = new FileReader( file );
      try {
        CCSAXParser parser = new CCSAXParser();
        // The base URL is the directory holding the BPEL file, so relative import locations
        // resolve against that directory.
        BpelSaxHandler handler = new BpelSaxHandler( file.getAbsoluteFile().getParentFile().toURL() );
        parser.setContentHandler( handler );
        parser.parse( r );
        return handler.getProcess();
      } catch( SAXException sax ) {
        Exception exc = sax.getException();
        if( exc == null ) {
          throw new BpelMetadataException( resources.msg( "error.parsing.bpel", file.getAbsolutePath() ), sax );
        } else {
          // The handler wraps its own metadata errors in SAXException; these are unwrapped so the
          // caller gets the specific message instead of a generic parse error.
          if( exc instanceof BpelMetadataException ) {
            throw( (BpelMetadataException) exc );
          } else {
            throw new BpelMetadataException( resources.msg( "error.parsing.bpel", file.getAbsolutePath() ), exc );
          }
        }
      } finally {
        r.close();
      }
    } catch( IOException e ) {
      // Covers failures while opening, reading or closing the file.
      throw new BpelMetadataException( resources.msg( "error.opening.file", file.getAbsolutePath() ), e );
    }
  }

  public static void main( String[] args ) throws Exception{
    if( args.length == 0 ) {
      System.out.println( "Where's the file?" );
      System.exit( 1 );
    }

    try {
      System.out.println( new BpelParser().parse( args[ 0 ] ) );
    } catch(BpelMetadataException e ) {
      e.printStackTrace();
    }
  }
}
