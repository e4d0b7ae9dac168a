/*
 * Reads and writes an XML users file that holds a password digest type and pairs of user name and
 * passphrase. Loading checks that the file exists and parses it with external entities and DTD
 * loading turned off. It then checks the root tag and copies each complete user element into a
 * UserDetails, along with the file's modification time. Storing goes the other way: UserDetails
 * fills a new DOM document, which is printed to a string, reformatted and written out. A hex
 * helper turns a MessageDigest result into a string of two lowercase digits per byte.
 */
package com.jalmedex.capeconnect.security.authentication.file;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileLoader {
  
	private final static I18NHelper resources = I18NHelper.getInstance(FileLoader.class);
	
  /**
   * Fails with a localised message when the path does not exist or parsing yields no document;
   * parse errors propagate from the parser.
   */
  public static UserDetails load(String inUsersFilePath) throws Exception {
    File userFile = new File(inUsersFilePath);
    if (!userFile.exists()) {
      throw new Exception(resources.msg("ccfileloader.error.userfile.find", userFile.toString()));
    }
    Document document = loadDocument(userFile);
    if (document == null) {
      throw new Exception(resources.msg("ccfileloader.error.userfile.load", userFile.toString()));
    }
    return extractUserDetailsFromDocument(userFile, document);
  }

  public static void store(String filename, UserDetails userDetails) throws Exception {
    if ((filename == null) || (filename.length() == 0)) {
      throw new Exception(resources.msg("ccfileloader.error.filename", filename));
    }
    Document formattedUserDetails = newDocument(userDetails);
    Dom2Writer xmlWriter = new Dom2Writer();
    StringWriter strWriter = new StringWriter();
    xmlWriter.print(formattedUserDetails, strWriter);
    String formattedStr = new XmlFormatter().formatXmlText(strWriter.toString());
    // FileWriter replaces any existing file at this path, and the finally clause closes it even if
    // the write fails.
    Writer out = new BufferedWriter(new FileWriter(filename));
    try {
      out.write(formattedStr);
    } finally {
      out.close();
    }
  }
  
  private static UserDetails extractUserDetailsFromDocument(File userFile, Document document) throws Exception {
		Element theRootElement = document.getDocumentElement();
	
		// The tag match is exact and case-sensitive; any other root aborts the load with a message
		// naming the expected and found tags.
		if (UserDetails.USERS_ROOT_ELEMENT.compareTo(theRootElement.getTagName()) != 0) {
	  	throw new Exception(resources.msg("ccfileloader.error.userfile.format", userFile.getAbsolutePath(), UserDetails.USERS_ROOT_ELEMENT, theRootElement.getTagName()));
	  }
	
	  String digestType = theRootElement.getAttribute(UserDetails.PASSWORD_DIGEST_ATTRIBUTE);
	
	  UserDetails userDetails = null;

		// Matches user elements at any depth below the root, in document order.
		NodeList theUserList = theRootElement.getElementsByTagName(UserDetails.USER_ELEMENT);
		if (theUserList == null) {
	  	throw new Exception(resources.msg("ccfileloader.error.userfile.nodata", userFile.getAbsolutePath()));
	  }
	
	  int listLength = theUserList.getLength();
	  // Create the hashtable that will hold the userid/password
	  // Pass the number of user nodes as an estimate of its ultimate size.
	  userDetails = new UserDetails(listLength);
	  userDetails.setDigestType(digestType);
	  // Records the file's last-modified time in milliseconds, or 0 if it cannot be read.
	  userDetails.setTimeStamp(userFile.lastModified());
	
	  for (int i = 0; i < listLength; i++) {
	     Element theUserElement = (Element) theUserList.item(i);
	     NamedNodeMap attributeNodeMap = theUserElement.getAttributes();
	
	     Node nameNode = attributeNodeMap.getNamedItem(UserDetails.USER_NAME_ATTRIBUTE);
	     String theUserName = null;
	     if(nameNode != null) {
	        theUserName = nameNode.getNodeValue();
	     }
	
	     Node passNode = attributeNodeMap.getNamedItem(UserDetails.USER_PASSPHRASE_ATTRIBUTE);
	     String thePassPhrase = null;
	     if(passNode != null) {
	        thePassPhrase = passNode.getNodeValue();
	     }
	     // Users missing either the name or the passphrase attribute are skipped silently rather
	     // than failing the load.
	     if (theUserName != null && thePassPhrase != null) {
	        userDetails.addUser(theUserName, thePassPhrase);
	     }
	  }
	  return userDetails;
	}

  private static Document loadDocument(File myFile) throws Exception {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    docBuilderFactory.setExpandEntityReferences(false);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    return docBuilder.parse(myFile);
  }

  /**
   * Uses a default factory; nothing is parsed here, so no entity settings are applied.
   */
  private static Document newDocument(UserDetails userDetails) throws Exception {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document document = docBuilder.newDocument();
    UserDetails.addDetailsToDocument(document, userDetails);
    return document;
  }

  public static String hashString(MessageDigest digest, String inText) {
    if (inText == null) {
      throw new IllegalArgumentException(resources.msg("ccfileloader.error.nullparam", "FileLoader.hashString"));
    }
    // Reset clears any earlier input, so the result depends only on inText.
    digest.reset();
    digest.update(inText.getBytes());
    byte[] digestBytes = digest.digest();
    // 32 is the hex length of a 16-byte digest; the buffer grows for longer ones.
    StringBuffer digestBuffer = new StringBuffer(32);
    for (int i = 0; i < digestBytes.length; i++){
      // toHexString works on the sign-extended int, so byte -100 gives ffffff9c and is cut to 9c,
      // while byte 10 gives a and is padded to 0a.
      String byteHexString = Integer.toHexString(digestBytes[i]);
      int len = byteHexString.length();
      // Pad it to 2 digits in length;
      if (len < 2) {
        digestBuffer.append("0");
        digestBuffer.append(byteHexString);
      }
      else {
        // Put just the last 2 characters in the buffer to avoid problems with -ve values
        digestBuffer.append(byteHexString.substring(len-2));
      }
    }
    return digestBuffer.toString();
  }

}
