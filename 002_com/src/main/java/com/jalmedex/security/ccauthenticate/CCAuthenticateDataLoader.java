/*
 * Loads and saves the XML user/password file. load checks that the file exists, parses it with
 * loadDocument, then extractUserDetailsFromDocument builds a UserDetails from the root "users"
 * element. That element supplies the password_digest attribute, and each "user" element supplies a
 * name and passphrase, stamped with the file's modification time. store runs the other way:
 * newDocument has UserDetails fill a fresh DOM, which is serialized, reformatted and written to
 * the named file. All methods are static and share no state, so calls need no order.
 */
package com.jalmedex.security.ccauthenticate;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CCAuthenticateDataLoader {

	private static final Logger logger = LogControl.getLogger(CCAuthenticateDataLoader.class);

	public static UserDetails load(final String inUsersFilePath) throws CCException {

        File userFile = new File(inUsersFilePath);
        // A missing file is not an error: the caller gets an empty UserDetails with a warning, so
        // authentication simply finds no users.
        if (!userFile.exists()) {
            logger.warning("Unable to find user/password file " + inUsersFilePath);
            return new UserDetails(0);
        }

        final Document document = loadDocument(userFile);
        // A null document becomes a user-data-file error here instead of a NullPointerException
        // inside extraction.
        if (document == null) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                                  "Unable to load user/password file" + inUsersFilePath);
        }
		return extractUserDetailsFromDocument(userFile, document);
	}

    public static void store(String filename, UserDetails userDetails) throws CCException {
        // Rejecting a null or empty name happens before the document is built or any file is
        // opened.
        if ((filename == null) || (filename.length() == 0)) {
            throw new CCException(CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
                    "Invalid target file name for storing user details: " + filename);
        }

        Document formattedUserDetails = newDocument(userDetails);

        Writer out = null;
        try {
            out = new BufferedWriter(new FileWriter(filename));

			Dom2Writer xmlWriter = new Dom2Writer();
			// Serializing to a string first lets XmlFormatter reformat the whole text before
			// anything is written to the file.
			StringWriter strWriter = new StringWriter();
			xmlWriter.print(formattedUserDetails, strWriter);

			String formattedStr = (new XmlFormatter()).formatXmlText(strWriter.toString());
            out.write(formattedStr);
            // Closing here flushes the buffer, so a failed write surfaces as an IOException in the
            // catch below. The close in finally only matters when an earlier step threw.
            out.close();
        }
		catch(TransformerException tExc) {
			throw new CCException(CCErrorCodeManager.ERROR_IO, "failed to write user data: " + tExc.getMessage(), tExc);
		}
        catch (IOException ioExc) {
            throw new CCException(CCErrorCodeManager.ERROR_IO,
                    "Error writing user details to file" + filename + ", IOException: " + ioExc.getMessage(),
                    ioExc);
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ignored) {
                    // already closed or failing; the original error, if any, is reported above
                }
            }
        }
    }

    private static UserDetails extractUserDetailsFromDocument(final File userFile,
                                                              final Document document) throws CCException {
		final Element theRootElement = document.getDocumentElement();
		// compareTo against zero makes this an exact, case-sensitive match on the root tag
		// "users".
		if ("users".compareTo(theRootElement.getTagName()) != 0) {
		    throw new CCException(CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
			                      "Invalid format user/password file " + userFile.getAbsolutePath()
			                      + "(expected: " + "users"
			                      + ", got: " + theRootElement.getTagName() + ")" );
		}
		// The digest algorithm name is stored with the users; CCAuthenticate passes it to
		// MessageDigest.getInstance to hash each supplied passphrase.
		String digestType = theRootElement.getAttribute("password_digest");
		UserDetails userDetails = null;
		// getElementsByTagName matches "user" elements at any depth below the root, not only
		// direct children.
		final NodeList theUserList = theRootElement.getElementsByTagName("user");
		if (theUserList == null) {
		    throw new CCException(CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
			                      "Error loading username/password data from file: "
			                      + userFile.getAbsolutePath() + ", missing \""
			                      + "user" + "\" elements"
			                     );
		}

		final int listLength = theUserList.getLength();

		// The capacity counts every user element, including those skipped below for missing
		// attributes.
		userDetails = new UserDetails(listLength);
		userDetails.setDigestType(digestType);
		String theUserName;
		String thePassPhrase;
		// CCAuthenticate compares this time with the file's current lastModified and reloads only
		// when the file is newer.
		userDetails.setTimeStamp(userFile.lastModified());
		for (int i = 0; i < listLength; i++) {
		    final Element theUserElement = (Element) theUserList.item(i);
		    final NamedNodeMap attributeNodeMap = theUserElement.getAttributes();
		    final Node nameNode = attributeNodeMap.getNamedItem("name");
		    theUserName = null;
		    if (nameNode != null)
		        theUserName = nameNode.getNodeValue();
		    final Node passNode = attributeNodeMap.getNamedItem("passphrase");
		    thePassPhrase = null;
		    if (passNode != null)
		        thePassPhrase = passNode.getNodeValue();
		    // An entry without both attributes is skipped without a message; for example, a user
		    // element with only name="a" adds nothing.
		    if ((theUserName == null) || (thePassPhrase == null))
		        continue;
			userDetails.addUser(theUserName, thePassPhrase);
		}

        return userDetails;
    }

    private static Document loadDocument(File myFile) throws CCException {
		Document document = null;
		DocumentBuilder docBuilder=null;
		try{
			DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
		}
		catch(ParserConfigurationException pcex) {
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "unable to obtain XML parser " + pcex.getMessage(), pcex);
		}
		// never resolve external entities or DTDs referenced by the user file
		docBuilder.setEntityResolver(new EntityResolver() {
			// Because every entity resolves to empty input, a DTD reference still parses, but
			// nothing it names is read.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try{
			// Parse errors map to the user-data-file code and read errors to ERROR_IO, so callers
			// can tell malformed content from an unreadable file.
			document = docBuilder.parse(myFile);
		} catch(SAXException saxExc) {
			throw new CCException(CCErrorCodeManager.ERROR_SECURITY_USER_DATA_FILE,
				"failed to parse username/password file " + myFile.getAbsolutePath() + ", SAXException: " + saxExc.getMessage(), saxExc);
		} catch(IOException ioExc) {
			throw new CCException(CCErrorCodeManager.ERROR_IO,
				"error reading user file " + myFile.getAbsolutePath() + ", IOException: " + ioExc.getMessage(), ioExc);
		}

		return document;
    }

    private static Document newDocument(UserDetails userDetails) throws CCException {
		Document document = null;
		DocumentBuilder docBuilder=null;
		try{
			DocumentBuilderFactory docBuilderFactory=DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
		}
		catch(ParserConfigurationException pcex) {
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION, "unable to obtain XML parser " + pcex.getMessage(), pcex);
		}
		document = docBuilder.newDocument();
		// The element layout of the written file comes from UserDetails, not from this class.
		UserDetails.addDetailsToDocument(document, userDetails);
		return document;
    }

}
