package com.jalmedex.xml;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class of a lightweight, non-validating XML parser. The whole document
 * is scanned from a char array and the parse events are reported to the
 * abstract methods implemented by subclasses.
 */
public abstract class XmlParserBase {
	private static final I18NHelper resources = I18NHelper
			.getInstance(XmlParserBase.class);

	/**
	 * Maximum number of array elements to keep for buffer
	 */
	public static final int DEFAULT_MAX_BUFFER_KEEP = 32768;

	private static final int SPACE = (int) ' ';

	private static final int DEFAULT_MAX_DEPTH = 16;
	private static final int DEFAULT_TMP_ARRAY_SIZE = 1024;
	private static final char[] CDATA_ID = { '[', 'C', 'D', 'A', 'T', 'A', '['};

	private int depth;
	char[] tmpArray = new char[DEFAULT_TMP_ARRAY_SIZE]; // tmp array for string
	private ElementInfo[] elementInfo;
	private int numAttributes = 0;
	private AttributeInfo[] attribInfo;
	int line = 0;
	int lineStart = 0;

	// buffer parsing stuff
	char[] arrayText; // char array of text being parsed
	private int textStart; // start index of the text being parsed
	private int textEnd; // end index of the text being parsed
	final StringInfo inStringInfo = new StringInfo();
	final StringInfo outStringInfo = new StringInfo();
	private final StringInternTable tmpInternTable = new StringInternTable();
	private StringInternTable internTable;

	// buffers larger than this are dropped on reset()
	private int maxArrayKeep = DEFAULT_MAX_BUFFER_KEEP;

	/**
	 * Creates a parser.
	 * 
	 * @param aInternTable
	 *            intern table used for namespace URIs and local names; if
	 *            null, an internal table is used.
	 */
	public XmlParserBase(StringInternTable aInternTable) {
		setInternTable(aInternTable);
	}

	/**
	 * Prefix and uri intern table to be used between a namespace declaration
	 * and the corresponding namespace processing. This parser will use the
	 * table while XmlNS processing.
	 * 
	 * @param aInternTable
	 *            the new intern table to be used by this parser; if null, an
	 *            internal table is used.
	 */
	public void setInternTable(StringInternTable aInternTable) {
		internTable = aInternTable == null ? tmpInternTable : aInternTable;
	}

	/**
	 * Set the limit of buffer keep for all arrays
	 * 
	 * @param size
	 *            maximum number of chars a buffer may have to be kept on
	 *            reset
	 */
	public void setMaxBufferKeepSize(int size) {
		maxArrayKeep = size;
	}

	/**
	 * Resets all arrays references to make their content potentially eligible
	 * for GC. This method can be invoked only between documents, that is when
	 * the parser is not in the middle of a parsing process. <br>
	 * Returning the parser to a relatively fresh state so it can be reused.
	 */
	public void reset() {
		tmpInternTable.reset();
		inStringInfo.text = null;
		outStringInfo.text = null;
		// Arrays grown past 16 entries are dropped, so the next parse starts again at 16.
		if ((elementInfo != null) && (elementInfo.length > DEFAULT_MAX_DEPTH)) {
			// shrink the array to avoid unecesary growing
			elementInfo = null;
		}
		if ((attribInfo != null) && (attribInfo.length > DEFAULT_MAX_DEPTH)) {
			// shrink the array to avoid unecesary growing
			attribInfo = null;
		}
		// With the default limit of 32768, one growth from 8192 is kept and a second growth is
		// dropped.
		if ((arrayText != null) && (arrayText.length > maxArrayKeep)) {
			// buffer was enlarged, drop it
			arrayText = null;
		}
		if (tmpArray.length > maxArrayKeep) {
			tmpArray = new char[DEFAULT_TMP_ARRAY_SIZE];
		}
	}

	/**
	 * Parses everything in the reader
	 * 
	 * @param in
	 *            The reader to parse from.
	 * @throws SAXException
	 *             Thrown if a SAX exception is encountered either by the parser
	 *             or by the event handler. Use the getException() method to get
	 *             the source exception that is wrapped in the SAXException.
	 * @throws IOException
	 *             Thrown if an error occurs when reading the source
	 */
	public void parse(Reader in) throws SAXException, IOException {
		if (arrayText == null) {
			// use a initial 8192 at first and grow if needed
			arrayText = new char[8192];
		}
		int delta = 1;
		int pos = 0;
		// Reads until read() returns no more chars, so the whole document is in memory before
		// parsing starts.
		while (delta > 0) {
			if (pos == arrayText.length) {
				// buffer full - grow array by 4 times
				char tmp[] = arrayText;
				// Quadruples the buffer: 8192, 32768, 131072 and so on. The grown buffer is kept
				// for the next parse unless reset() drops it.
				arrayText = new char[arrayText.length << 2];
				System.arraycopy(tmp, 0, arrayText, 0, tmp.length);
			}
			delta = in.read(arrayText, pos, arrayText.length - pos);
			if (delta > 0) {
				pos += delta;
			}
		}
		// read entire stream, now parse it
		parseChars(arrayText, 0, pos);
	}

	/**
	 * Parses a document from the InputSource.
	 * 
	 * @param source
	 *            The InputSource to parse from.
	 * @throws SAXException
	 *             Thrown if a SAX exception is encountered either by the parser
	 *             or by the event handler. Use the Exception method to get the
	 *             source exception that is wrapped in the SAXException.
	 * @throws IOException
	 *             Thrown if an error occurs when reading the source
	 */
	public void parse(InputSource source) throws SAXException, IOException {
		Reader reader;
		if (source.getCharacterStream() != null) {
			reader = source.getCharacterStream();
		} else if (source.getByteStream() != null) {
			// Without a character stream, the bytes are decoded with the encoding given by the
			// source, or UTF-8 when none is given. The encoding named in the XML declaration is not
			// consulted.
			reader = new InputStreamReader(source.getByteStream(),
					(source.getEncoding() != null) ? source.getEncoding() : "UTF-8");
		} else {
			URL url = new URL(source.getSystemId());
			reader = new InputStreamReader(url.openStream(),
					(source.getEncoding() != null) ? source.getEncoding() : "UTF-8");
		}
		// The reader is closed even when it wraps a stream the caller supplied.
		try {
			parse(reader);
		} finally {
			// must close the stream if not we will fill system handles with
			// stuff that will only be freed on GC
			reader.close();
		}
	}

	/**
	 * Parses a document from the given system ID.
	 * 
	 * @param systemId
	 *            The system ID to parse.
	 * @throws SAXException
	 *             Thrown if a SAX exception is encountered either by the parser
	 *             or by the event handler. Use the Exception method to get the
	 *             source exception that is wrapped in the SAXException.
	 * @throws IOException
	 *             Thrown if an error occurs when reading the source
	 */
	public void parse(String systemId) throws SAXException, IOException {
		parse(new InputSource(systemId));
	}

	/**
	 * Parses an xml document from string representation
	 * 
	 * @param text
	 *            The XML Document to be parsed encoded in a string.
	 * @throws SAXException
	 *             Thrown if a SAX exception is encountered either by the parser
	 *             or by the event handler. Use the Exception method to get the
	 *             source exception that is wrapped in the SAXException.
	 */
	public final void parseText(String text) throws SAXException {
		// copy chars from String to the buffer
		int len = text.length();
		// The buffer is reused when large enough; otherwise it is replaced with one of exactly len
		// chars.
		if ((arrayText == null) || (arrayText.length < len)) {
			// need to create an arrayText big engough
			arrayText = new char[len];
		}
		text.getChars(0, len, arrayText, 0);
		parseChars(arrayText, 0, len);
	}

	/**
	 * Parses an array of chars
	 * 
	 * @param text
	 *            The XML Document to be parsed encoded in a char array.
	 * @throws SAXException
	 *             Thrown if a SAX exception is encountered either by the parser
	 *             or by the event handler. Use the Exception method to get the
	 *             source exception that is wrapped in the SAXException.
	 */
	public final void parseChars(char[] text, int offset, int count)
			throws SAXException {
		depth = 0;
		int i;
		char storedText[]; // restored into arrayText when parsing ends

		if (elementInfo == null) {
			elementInfo = new ElementInfo[DEFAULT_MAX_DEPTH];
		}
		if (attribInfo == null) {
			attribInfo = new AttributeInfo[DEFAULT_MAX_DEPTH];
		}
		// The given array stands in for arrayText during the parse, and the previous buffer is put
		// back in finally, so the given array is not kept past the call.
		storedText = arrayText;
		arrayText = text;
		// count becomes the end index of the document
		count += offset;
		textStart = offset;
		textEnd = count;

		try {
			initNamespaces();
			startDocument();

			// look for prolog
			for (i = offset; (i < count) && isWhitespace(arrayText[i]); i++) {
				// loop
			}
			// Only whitespace may precede the first '<'; an empty or blank document fails here.
			if ((i == count) || (arrayText[i] != '<')) {
				throw new SAXException(
						resources.msg("xml.parser.invalidstart"));
			}
			// End look for prolog

			mainLoop: while (i < count) {

				// Open of (a) new tag(s)
				if (arrayText[i] == '<') {
					i = processOpen(i + 1, arrayText);
					continue;
				}
				// inside an element this has to be PCDATA
				if (depth > 0) {
					i = processCharacters(i, arrayText);
					continue;
				}
				// non-space chars outside of root node are illegal
				while ((i < count) && isWhitespace(arrayText[i])) {
					i++;
				}
				if ((i < count) && (arrayText[i] != '<')) {
					throw new SAXException(resources.msg("xml.parser.pretext",
							new Character(arrayText[i])));
				}
			}
			if (depth > 0) {
				throw new SAXException("Unexpected end of document: element '"
						+ elementInfo[depth - 1].getQName() + "' is not closed");
			}
		} catch (SAXException saxex) {
			throw saxex;
		} catch (Exception ex) {
			// Other exceptions, such as an ArrayIndexOutOfBoundsException when a scan runs off the
			// end of the array, reach the caller wrapped in a SAXException.
			throw new SAXException(ex);
		} finally {
			arrayText = storedText;
		}
	}

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked when the document starts to be parsed.
	 */
	protected abstract void startDocument() throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time a start element has been parsed. The tuple
	 * (elemInfo, attrInfo, numAttrs) represents a start element.
	 * 
	 * @param attrInfo
	 *            Info about the element attributes
	 * @param numAttrs
	 *            Number of attributes used for this startElement
	 * @param elemInfo
	 *            Info about the element
	 */
	protected abstract void startElement(ElementInfo elemInfo,
			AttributeInfo[] attrInfo, int numAttrs) throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time an element is closed.
	 * 
	 * @param elemInfo
	 *            info about the element being closed at this moment
	 */
	protected abstract void endElement(ElementInfo elemInfo)
			throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time characters are found inside an element body.
	 * 
	 * @param startPos
	 *            position in chars where characters start
	 * @param chars
	 *            characters buffer
	 * @param length
	 *            number of chars
	 * @param sigChars
	 *            indicate if the given string contains or not significant
	 *            characters
	 */
	protected abstract void characters(char[] chars, int startPos, int length,
			boolean sigChars) throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time a CDATA section is found.
	 * 
	 * @param startPos
	 *            position in chars where CDATA start
	 * @param chars
	 *            cdata buffer
	 * @param length
	 *            number of chars representing this CDATA
	 */
	protected abstract void cdata(char[] chars, int startPos, int length)
			throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time a comment is parsed.
	 * 
	 * @param startPos
	 *            position in chars where the comment text starts
	 * @param chars
	 *            comment buffer
	 * @param length
	 *            number of chars of the comment text
	 */
	protected abstract void comment(char[] chars, int startPos, int length)
			throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked to mark the entry into a new namespace scope.
	 * 
	 * @param depth
	 *            new depth of namespace scope
	 */
	protected abstract void enterScope(int depth) throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time a processing instruction is found, with the
	 * target and the data of the node.
	 * 
	 * @param targetBuffer
	 *            buffer containing the node target
	 * @param targetStartPos
	 *            start position in target Buffer
	 * @param targetLength
	 *            number of chars in target Buffer
	 * @param dataBuffer
	 *            buffer containing the PI node data
	 * @param dataStartPos
	 *            start position in data Buffer
	 * @param dataLength
	 *            number of chars in data Buffer
	 */
	protected abstract void processingInstruction(char targetBuffer[],
			int targetStartPos, int targetLength, char dataBuffer[],
			int dataStartPos, int dataLength) throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked at the start of parsing an xml document to initialize the
	 * namespace state.
	 */
	protected abstract void initNamespaces();

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It returns the lookup used to resolve namespace prefixes.
	 */
	protected abstract NamespaceLookup getNamespaceLookup();

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked to mark the end of the previously entered namespace scope.
	 * 
	 * @param depth
	 *            depth of namespace scope
	 */
	protected abstract void leaveScope(int depth) throws SAXException;

	/**
	 * This is an adapter method which need to be implemented by any subclass.
	 * It is invoked each time a xmlns="someURI" or xmlns:prefix="someURI"
	 * attribute is found for the element at the current scope.
	 * 
	 * @param prefix
	 *            Namespace prefix (case sensitive), empty for the default
	 *            namespace
	 * @param uri
	 *            Namespace URI (exact)
	 */
	protected abstract void addNamespacePrefix(String prefix, String uri)
			throws SAXException;

	// Parsing methods ===========================================================

	private final int processOpen(int i, char[] arrayText) throws Exception {
		char nextChar = arrayText[i];

		if (nextChar == '!') {
			// comment, CDATA or DTD
			i = processExclamation(i + 1, arrayText);
		} else if (nextChar == '?') {
			// process PI
			i = processPI(i + 1, arrayText);
		} else if (nextChar == '/') {
			// process end tag
			int startOfEndTag = i + 1;
			i = getEndOfMarkup(arrayText, startOfEndTag, '>', false);
			doEndElement(arrayText, startOfEndTag, i);
			// The name scan stops at whitespace, so for "</a >" it lands on the space, and the
			// rest up to '>' is skipped here.
			if (arrayText[i] != '>') {
				i = getEndOfMarkup(arrayText, i, '>', true);
			}
			// skip the '>'
			i += 1;
		} else {
			// must be a start tag
			i = processStartTag(i, arrayText);
		}
		return i;
	}

	/**
	 * parses a start tag, and fires of the appropriate events
	 * 
	 * @throws SAXException
	 */
	private final int processStartTag(int i, char[] arrayText) throws Exception {
		ElementInfo elInfo;
		char chr;

		numAttributes = 0;
		// The scope opens before attributes are read so that xmlns declarations on this tag land
		// in it. leaveScope in doEndElement receives the same depth value.
		enterScope(depth);

		// scan for '>' or ' ' or '/>'
		int tagNameStart = i;
		i = getEndOfMarkup(arrayText, i, '>', false);
		int tagNameEnd = i;
		if (arrayText[i] == '>') {
			// For "<a/>" the scan stops at '>', so the name end moves back onto the '/'. This
			// keeps the '/' out of the name and leaves chr == '/'.
			if (arrayText[i - 1] == '/') {
				i--;// patch up if 'empty-tag
				tagNameEnd = i;
			}
		} else {
			for (; isWhitespace(arrayText[i]); i++) {
				// skip white space
			}
		}
		// arrayText[i] is either a '>' or a '/' or a name char
		chr = arrayText[i];

		// Doubles the stack when full, for example from 16 to 32 entries.
		if (depth == elementInfo.length) {
			// grow ElementInfo array if necessary
			elementInfo = (ElementInfo[]) ArrayUtils.growArray(elementInfo,
					(depth << 1));
			elementInfo[depth] = elInfo = new ElementInfo();
		} else {
			elInfo = elementInfo[depth];
			if (elInfo == null) {
				elementInfo[depth] = elInfo = new ElementInfo();
			} else {
				// Entries are reused across elements and documents, so stale names must be
				// cleared.
				elInfo.clear();
			}
		}
		elInfo.setNameIndex(tagNameStart, tagNameEnd);
		if (chr == '/') {
			// process "empty tag"
			i++;
		} else if (chr == '>') {
			i += 1;
		} else {
			// not a '>' or '/' so must be a valid name char
			i = processAttributes(i, arrayText);
			// processAttributes returns one past the '>' or '/' that ended the tag, so the char
			// before i tells which one it was.
			chr = arrayText[i - 1];
		}
		// Resolved only after all attributes, so a prefix declared on this same element applies to
		// its own name.
		elInfo.resolve(arrayText, getNamespaceLookup(), true);
		// depth still indexes this element here, which getElementInfo relies on during
		// startElement.
		startElement(elInfo, attribInfo, numAttributes);
		depth++;

		if (chr == '/') {
			// process end of "empty tag"
			chr = arrayText[i];
			if (chr != '>') {
				throw new SAXException(resources.msg(
						"xml.parser.invalidclose", new Character(chr)));
			}
			// -1 skips the name check, since an empty-element tag has no closing name.
			doEndElement(arrayText, -1, -1);
			i += 1;
		}
		return i;
	}

	protected int processCharacters(int i, char[] arrayText) throws Exception {
		// character data runs up to the next '<'
		inStringInfo.init(arrayText, i, textEnd,
				StringInfo.ELEMENT_RULES);

		StringInfo info = unescapeChars(inStringInfo, '<');
		// unescapeChars leaves inStringInfo.end on the '<', so the main loop resumes at the next
		// tag.
		i = inStringInfo.end;

		if (info.start < info.end) {
			characters(info.text, info.start, info.end - info.start,
					info.hasSigChars);
		}
		return i;
	}

	/**
	 * Closes the current element. If nameStart is not -1, the name of the
	 * end tag is checked against the name of the open element.
	 * 
	 * @throws SAXException
	 */
	private final void doEndElement(char arrayText[], int nameStart, int nameEnd)
			throws Exception {
		// Undoes the depth++ made after startElement, so elementInfo[depth] is the element being
		// closed.
		depth--;

		ElementInfo elInfo = elementInfo[depth];
		// for an empty element tag we do not need to check
		// the open/close
		if (nameStart != -1) {
			// validate open and close tags
			String qname = elInfo.getQName();
			int qnameLen = nameEnd - nameStart;
			boolean openCloseMatches = true;
			// Compared against the raw qualified name, so prefixes must match literally, not only
			// their namespaces.
			if (qname.length() == qnameLen) {
				for (int i = 0, endPos = nameStart; i < qnameLen; i++, endPos++) {
					if (qname.charAt(i) != arrayText[endPos]) {
						openCloseMatches = false;
						break;
					}
				}
			} else {
				openCloseMatches = false;
			}
			if (!openCloseMatches) {
				throw new SAXException(resources.msg(
						"xml.parser.closemismatch", qname, new String(
								arrayText, nameStart, qnameLen)));
			}
		}
		endElement(elInfo);
		leaveScope(depth);
	}

	protected int processAttributes(int i, char[] arrayText) throws Exception {
		char chr = (char) 0;

		// loop over attributes tail
	  attribLoop: for (;;) {
			chr = arrayText[i++];
			if (isWhitespace(chr)) {
				continue;
			} else if ((chr == '>') || (chr == '/')) {
				// end of tag: resolve the collected attributes
				for (int x = 0; x < numAttributes; x++) {
					attribInfo[x].resolve(arrayText, getNamespaceLookup());
				}
				break attribLoop;
			} else {
				boolean wasXmlns = false;
				// Namespace declarations are handled here and never added to attribInfo, so
				// numAttributes counts ordinary attributes only.
				if (chr == 'x' && arrayText[i] == 'm' && arrayText[i + 1] == 'l'
						&& arrayText[i + 2] == 'n' && arrayText[i + 3] == 's') {
					// might be an xmlns attribute
					int savedI = i;
					i += 4;
					char colonOrEquals = arrayText[i++];
					while (isWhitespace(colonOrEquals)) {
						colonOrEquals = arrayText[i++];
					}
					if (colonOrEquals == '=') {
						wasXmlns = true;
						i = processDefaultXmlns(i, arrayText);
					} else if (colonOrEquals == ':') {
						wasXmlns = true;
						i = processXmlns(i, arrayText);
					} else {
						// A name that merely starts with "xmlns", such as "xmlnsx", is rewound and
						// parsed as an ordinary attribute.
						i = savedI;
						wasXmlns = false;
					}
				}

				if (!wasXmlns) {
					// i was already advanced past the first name char, hence i - 1.
					i = processAttribute(i - 1, arrayText);
				}
			}
		}
		return i;
	}

	protected int processAttribute(int i, char[] arrayText) throws Exception {
		// we are at first legal char of name
		AttributeInfo info;
		// Doubles the attribute array when full, for example from 16 to 32 entries.
		if (numAttributes == attribInfo.length) {
			int size = numAttributes << 1;
			attribInfo = (AttributeInfo[]) ArrayUtils.growArray(attribInfo,
					size);
			info = attribInfo[numAttributes] = new AttributeInfo();
		} else {
			info = attribInfo[numAttributes];
			if (info == null) {
				info = attribInfo[numAttributes] = new AttributeInfo();
			} else {
				info.clear();
			}
		}
		int nameStart = i;
		// find equals after name
		i = getEndOfMarkup(arrayText, i + 1, '=', false);
		info.setNameIndex(nameStart, i); // exclude last equal sign
		for (; isWhitespace(arrayText[i]); i++) {
			// skip white space before '='
		}
		i += 1;
		for (; isWhitespace(arrayText[i]); i++) {
			// skip white space after '='
		}
		int valueStart = i;
		// find the closing quote matching the opening one
		i = getEndOfMarkup(arrayText, (i + 1), arrayText[i], true);
		info.setValueIndex(valueStart + 1, i++);

		numAttributes++;
		return i;
	}

	protected int processPI(int i, char[] arrayText) throws Exception {
		// <?target data?>
		int targetStart = i;
		// find target end
		for (; (i < arrayText.length) && !isWhitespace(arrayText[i])
				&& (arrayText[i] != '?'); i++) {
			// loop
		}
		int targetEnd = i;
		// skip over whitespace before data
		for (; (i < arrayText.length) && isWhitespace(arrayText[i]); i++) {
			// loop
		}
		int dataStart = i;
		// find end of data ("?>"). There may not be any data.
		do {
			// Loops until a '>' directly preceded by '?', so a '>' inside the data does not end
			// the PI.
			i = getEndOfMarkup(arrayText, i + 1, '>', true);
		} while (arrayText[i - 1] != '?');
		// i is the index of '>', so dataEnd is the last data char itself and the length passed
		// below is dataEnd - dataStart + 1. For "<?t d?>" at index 0, the target spans 2..3, data
		// starts at 4, '>' is at 6, dataEnd is 4 and the length is 1. For "<?t?>" the length is 0.
		int dataEnd = i - 2; // exclude question mark
		// call handler
		if (((targetEnd - targetStart) == 3) && (arrayText[targetStart] == 'x')
				&& (arrayText[targetStart + 1] == 'm')
				&& (arrayText[targetStart + 2] == 'l')) {
			// don't process XML declaration as regular PI,
			// but it is an error if not in correct place
			if (targetStart == textStart + 2) {
				// only legal place for the xml declaration
			} else {
				throw new SAXException(
						"<?xml> may only appear at first character of document");
			}
		} else {
			processingInstruction(arrayText, targetStart,
					(targetEnd - targetStart), arrayText, dataStart, (dataEnd
							- dataStart + 1));
		}
		// i points to the closing '>', move past it
		return i + 1;
	}

	// protected methods for querying attributes
	// =======================================================
	protected int getNumAttributes() {
		return numAttributes;
	}

	protected AttributeInfo[] getAttributeInfo() {
		return attribInfo;
	}

	protected ElementInfo getElementInfo() {
		return elementInfo[depth];
	}

	// namespace declarations =====================================================
	private final int processXmlns(int i, char[] arrayText) throws Exception {
		int nsNameStart = i;
		for (; (arrayText[i] != '=') && !isWhitespace(arrayText[i]); i++) {
			// loop
		}
		// The prefix goes into tmpInternTable, which reset() empties. The URI goes into
		// internTable, which may be the caller's table.
		String name = tmpInternTable.intern(arrayText, nsNameStart, i
				- nsNameStart);
		if (name.length() == 0) {
			throw new SAXException(
					"invalid attribute declaration 'xmlns:'. Missing prefix.");
		}
		for (; isWhitespace(arrayText[i]); i++) {
			// skip white space before '='
		}
		i++; // skip '='
		for (; isWhitespace(arrayText[i]); i++) {
			// skip white space after '='
		}
		char endStringDelim = arrayText[i];
		i++; // skip opening quote
		int nsUriStart = i;
		for (; arrayText[i] != endStringDelim; i++) {
			// loop
		}
		// The URI is taken verbatim; entity references in it are not replaced.
		String uri = internTable.intern(arrayText, nsUriStart, i - nsUriStart);
		addNamespacePrefix(name, uri);
		i++; // skip closing quote
		return i;
	}

	private final int processDefaultXmlns(int i, char[] arrayText)
			throws Exception {
		for (; isWhitespace(arrayText[i]); i++) {
			// skip white space after '='
		}
		// arrayText[i] is the opening quote
		char endStringDelim = arrayText[i++];
		int nsStart = i;
		for (; arrayText[i] != endStringDelim; i++) {
			// loop
		}
		String uri = internTable.intern(arrayText, nsStart, i - nsStart);
		addNamespacePrefix("", uri);
		i++; // skip closing quote
		return i;
	}

	// comments, CDATA and DTDs ===================================================
	// DTDs are skipped without being parsed
	private final int processExclamation(int i, char[] arrayText)
			throws Exception {
		// arrayText[i] is either a '-' and part of comment
		// or an '[' and part of CDATA.
		// or something else
		if (arrayText[i] == '-' && arrayText[i + 1] == '-') {
			// must be a comment
			int commentStart = i + 2;
			i = getEndOfComment(arrayText, commentStart);
			// The length excludes the closing "-->". For "<!--ab-->" at index 0, the text starts
			// at 4, i is 9 and the length is 2.
			comment(arrayText, commentStart, i - commentStart - 3);
		} else if (isCDATA(arrayText, i)) {
			// Skips the 7 chars of "[CDATA["; the length below likewise excludes "]]>".
			int cdataStart = i + CDATA_ID.length;
			i = getEndOfCDATA(arrayText, cdataStart);
			cdata(arrayText, cdataStart, i - cdataStart - 3);
		} else {
			i = getEndOfDTD(arrayText, i);
		}
		return i;
	}

	private final int getEndOfDTD(char[] arrayText, int i) throws Exception {

		// Starts at 1 for the "<!" already consumed. Outside quotes, each nested '<' adds one and
		// each '>' removes one, so an internal subset ends at the matching '>'.
		int count = 1;
		int inQuote = 0;
		for (;;) {
			char chr = arrayText[i++];
			if (inQuote != 0) {
				// ignore markup inside quotes
				if (chr == inQuote) {
					// outside quoted area
					inQuote = 0;
				}
			} else {
				// check for the end of the DTD while keeping track of embedded
				// declarations
				if (chr == '>') {
					count--;
					// at > char
					if (count == 0) {
						return i;
					}
				} else if (chr == '<') {
					// < count for embedded declaration
					count++;
				} else if ((chr == '"') || (chr == '\'')) {
					inQuote = chr;
				}
			}

		}
	}

	/**
	 * Returns the index just after the "--&gt;" ending a comment.
	 */
	private static final int getEndOfComment(char text[], int index)
			throws Exception {

		int len = text.length;
		for (; index < len; index++) {
			if ((text[index] == '-') && (text[index + 1] == '-')
					&& (text[index + 2] == '>')) {
				return index + 3;
			}
		}
		throw new SAXException(resources.msg("xml.parser.unclosedcomment"));
	}

	private static final boolean isCDATA(char[] textArray, int index) {

		// check for "[CDATA[" after "<!"
		char tmp[] = CDATA_ID;
		for (int i = 0; (i < tmp.length); i++) {
			if (tmp[i] != textArray[index++]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the index just after the "]]&gt;" ending a CDATA section.
	 */
	private static final int getEndOfCDATA(char text[], int index)
			throws Exception {

		int len = text.length;
		for (; index < len; index++) {
			if ((text[index] == ']') && (text[index + 1] == ']')
					&& (text[index + 2] == '>')) {
				return index + 3;
			}
		}
		throw new SAXException(resources.msg("xml.parser.unclosedcdata"));
	}

	/**
	 * Returns the index of the first endChar at or after i or, if
	 * canHaveWhitespace is false, of the first whitespace char found before
	 * it.
	 */
	private static final int getEndOfMarkup(char[] arrayText, int i,
			char endChar, boolean canHaveWhitespace) throws Exception {

		for (; i < arrayText.length; i++) {
			char chr = arrayText[i];
			if ((chr == endChar)
					|| (!canHaveWhitespace && isWhitespace(chr))) {
				return i;
			}
		}
		throw new SAXException(resources.msg("xml.parser.findeom",
				new Character(endChar)));
	}

	private static final boolean isWhitespace(char chr) {
		// space and all control chars count as whitespace
		return (chr <= SPACE);
	}

	/**
	 * Replaces the predefined and numeric entity references in the given
	 * string and normalises line ends, stopping at endChar or at info.end.
	 * Under attribute rules CR and LF become spaces, otherwise CRLF and CR
	 * become LF. On return info.end holds the index reached.
	 */
	private final StringInfo unescapeChars(StringInfo info, char endChar)
			throws Exception {

		boolean attribRules = (info.rules == StringInfo.ATTRIBUTE_RULES);

		int startPos = info.start;
		char[] arrayText = info.text;

		// return early for an empty string
		if (startPos == info.end) {
			outStringInfo.init(arrayText, startPos, startPos,
					StringInfo.ELEMENT_RULES);
			return outStringInfo;
		}

		boolean usingTmpArray = false;
		boolean useTmpArray = false;
		boolean hasSigChars = false;
		char charToAdd = (char) 0;
		char chr;
		int i = startPos;
		int pos = 0;
		chr = arrayText[i];
		char nextChar;

		// Copy-on-write loop: while nothing changes, the result is a slice of the input. At the
		// first entity or line end to rewrite, the chars read so far are copied into tmpArray and
		// later chars are appended there. For "a&amp;b" from index 0, pos becomes 1, "a" is
		// copied, then '&' and 'b' are appended, giving "a&b" of length 3.
		do {
			i += 1;

			if (chr == '&') {
				int entityStartPlus2 = i;
				char newChar3 = (char) 0;

				chr = arrayText[i];
				nextChar = arrayText[i + 1];
				// predefined entities
				if ((chr == 'a') && (nextChar == 'm') && (arrayText[i + 2] == 'p')) {
					newChar3 = '&';
					i += 3;
				} else if ((chr == 'a') && (nextChar == 'p')
						&& (arrayText[i + 2] == 'o') && (arrayText[i + 3] == 's')) {
					newChar3 = '\'';
					i += 4;
				}
				else if ((chr == 'q') && (nextChar == 'u')
						&& (arrayText[i + 2] == 'o') && (arrayText[i + 3] == 't')) {
					newChar3 = '"';
					i += 4;
				} else if ((chr == 'l') && (nextChar == 't')) {
					newChar3 = '<';
					i += 2;
				} else if ((chr == 'g') && (nextChar == 't')) {
					newChar3 = 62; // '>';
					i += 2;
				}
				if (newChar3 == 0) {
					// not predefined - maybe a numeric entity
					if (chr != '#') {
						throw new SAXException(
								resources.msg("xml.parser.entref"));
					}
					// HEX
					if (nextChar == 'x') {
						newChar3 = hexToChar(i + 2, arrayText);
					} else if ((nextChar == '0') && (arrayText[i + 2] == 'x')) {
						newChar3 = hexToChar(i + 3, arrayText);
					} else if (Character.isDigit(nextChar)) {
						// DECIMAL
						newChar3 = decimalToChar(i + 1, arrayText);
					} else {
						throw new SAXException(
								resources.msg("xml.parser.entref"));
					}
					// Moves to just past the ';' that hexToChar or decimalToChar has already
					// required.
					while (arrayText[i++] != ';') {
						// loop
					}
				} else {
					// A predefined entity must be followed directly by ';', so "&ltx" fails.
					if (arrayText[i++] != ';') {

						throw new SAXException(
								resources.msg("xml.parser.entrefterm"));
					}
				}
				if (!usingTmpArray) {
					// first time through, adjusting to start of copy needed
					pos = (entityStartPlus2 - 1) - startPos;
				}
				charToAdd = newChar3;
				useTmpArray = true;
			} else if (attribRules && ((chr == '\r') || (chr == '\n'))) {
				// attributes must normaise LF, CRLF and CR to SPACE
				charToAdd = ' ';
				if (!usingTmpArray) {
					// once started, it is better to keep usingTmpArray true
					// avoid flipping between states too much.
					useTmpArray = true;
					pos = (i - 1) - startPos;
				}
				if ((chr == '\r') && (arrayText[i] == '\n')) {
					i += 1;
				}
			} else if (!attribRules && (chr == '\r')) {
				// content (pcdata) must normalise CRLF and CR to LF
				if (!usingTmpArray) {
					useTmpArray = true;
					pos = (i - 1) - startPos;
				}
				// A CR followed by LF collapses to one LF by also consuming the LF. A lone CR
				// becomes LF too.
				if (arrayText[i] == '\n') {
					i += 1;
				}
				charToAdd = '\n';
			} else {
				charToAdd = chr;
			}

			// Significance is judged on the output char, so "&#32;" counts as whitespace but
			// "&amp;" does not.
			if (!hasSigChars && !isWhitespace(charToAdd)) {
				hasSigChars = true;
			}

			// on the first change copy the text read so far into the
			// tmp array, then keep appending to it
			if ((!usingTmpArray) && useTmpArray) {
				usingTmpArray = true;
				if (pos >= tmpArray.length) {
					tmpArray = new char[pos << 1];
				}
				System.arraycopy(arrayText, startPos, tmpArray, 0, pos);
			}
			if (usingTmpArray) {
				if (pos == tmpArray.length) {
					tmpArray = (char[]) ArrayUtils.growArray(tmpArray, pos << 1);
				}
				tmpArray[pos++] = charToAdd;
			}

			chr = arrayText[i];
			// string end if we ran out of array
		} while ((chr != endChar) && (i < info.end));

		if (usingTmpArray) {
			// The result shares tmpArray and outStringInfo with every later call, so callers must
			// copy or consume it before the next unescape.
			outStringInfo.init(tmpArray, 0, pos, StringInfo.ELEMENT_RULES);
		} else {
			outStringInfo.init(arrayText, startPos, i, StringInfo.ELEMENT_RULES);
		}
		outStringInfo.hasSigChars = hasSigChars;

		// set info.end to index we reached
		info.end = i;
		return outStringInfo;
	}

	// helper methods
	/**
	 * Reads a hex character reference value of up to 4 digits ending with ';'.
	 * 
	 * @throws SAXException
	 *             if a digit is invalid or the ending ';' is missing
	 */
	private final char hexToChar(int i, char[] arrayText) throws Exception {
		int newChar = 0;
		char digitChar;
		int count = 0;
		// At most 4 hex digits are read. A fifth leaves digitChar on that digit and the ';' check
		// fails. "&#x41;" gives 4*16+1 = 65.
		while (((digitChar = arrayText[i++]) != ';') && (count++ < 4)) {
			if ((digitChar >= '0') && (digitChar <= '9')) {
				newChar = (newChar * 0x10) + (digitChar - '0');
			} else {
				digitChar = Character.toUpperCase(digitChar);
				if ((digitChar >= 'A') && (digitChar <= 'F')) {
					newChar = (newChar * 0x10) + (digitChar - 'A' + 10);
				} else {
					throw new SAXException(resources.msg("xml.parser.entrefhex"));
				}
			}
		}
		if (count == 0 || digitChar != ';') {
			throw new SAXException(resources.msg("xml.parser.entrefhex"));
		}
		return (char) newChar;
	}

	/**
	 * Reads a decimal character reference value of up to 5 digits ending with
	 * ';'.
	 * 
	 * @throws SAXException
	 *             if a digit is invalid or the ending ';' is missing
	 */
	private final char decimalToChar(int i, char[] arrayText) throws Exception {
		int newChar = 0;
		char digitChar;
		int count = 0;
		// Up to 5 decimal digits are read, so values reach 99999. Values that do not fit in a
		// char are rejected.
		while (((digitChar = arrayText[i++]) != ';') && (count++ < 5)) {
			if ((digitChar < '0') || (digitChar > '9')) {
				throw new SAXException(resources.msg("xml.parser.entrefdec"));
			}
			newChar = (newChar * 10) + (digitChar - '0');
		}
		if (count == 0 || digitChar != ';' || newChar > 0xFFFF) {
			throw new SAXException(resources.msg("xml.parser.entrefdec"));
		}
		return (char) newChar;
	}

	/**
	 * A view of text[start, end) plus the rules used to unescape it. The parser reuses its two
	 * instances rather than creating one per string.
	 */
	public static final class StringInfo {
		static final int ELEMENT_RULES = 0;
		static final int ATTRIBUTE_RULES = 1;
		char[] text;
		int start;
		int end;
		int rules;
		boolean hasSigChars;

		void init(char[] text, int start, int end, int rules) {
			this.text = text;
			this.start = start;
			this.end = end;
			this.rules = rules;
			this.hasSigChars = false;
		}
	}

	/**
	 * ElementInfo
	 */
	public class ElementInfo {
		private String uri;
		private String localName;
		private String qName;
		private String prefix;
		/**
		 * -1 marks an unset name, which resolve() rejects.
		 */
		private int nameStart = -1;
		private int nameEnd = -1;

		void clear() {
			prefix = null; // ns prefix
			qName = null; // raw name
			localName = null; // local name
			uri = null; // ns uri
			nameEnd = -1;
			nameStart = -1;
		}

		public String getUri() {
			return uri;
		}

		public String getLocalName() {
			return localName;
		}

		public String getQName() {
			return qName;
		}

		public String getPrefix() {
			return prefix;
		}

		void setNameIndex(int start, int end) {
			nameStart = start;
			nameEnd = end;
		}

		void resolve(char[] arrayText, NamespaceLookup namespaces,
				boolean useDefaultNS) throws Exception {
			if (nameStart == -1) {
				throw new SAXException(resources.msg("xml.parser.resolvename"));
			}
			// The qualified name goes into tmpInternTable, which reset() empties. The local name
			// below goes into internTable.
			qName = tmpInternTable.intern(arrayText, nameStart, nameEnd
					- nameStart);
			// Starting after the first char means a leading ':' is not taken as the prefix
			// separator.
			int pos = nameStart + 1; // skip checking leading char
			char chr = (char) 0;
			// look for a prefix separator
			while ((pos < nameEnd) && (chr != ':')) {
				chr = arrayText[pos++];
			}
			// Only elements take the default namespace. Attributes pass false and get a null URI
			// when unprefixed.
			if (chr != ':') {
				// vanilla case  <foo />
				uri = useDefaultNS ? StringUtils.normalizeToNull(namespaces
						.getURIForPrefix(""), false) : null;
				localName = qName;
			} else {
				// pos is one past the colon here. For "p:x" from index 0, the prefix spans 0..1
				// and the local name 2..3, while "p:" alone is rejected.
				if (nameEnd == pos) {
					throw new SAXException(resources.msg(
							"xml.parser.emptylocalname", qName));
				}
				// start exclude colon
				localName = internTable.intern(arrayText, pos, nameEnd
						- pos);
				prefix = tmpInternTable.intern(arrayText, nameStart, pos
						- 1 - nameStart);
				// An undeclared prefix is an error rather than being left unbound.
				uri = namespaces.getURIForPrefix(prefix);
				if (uri == null) {
					throw new SAXException(resources.msg(
							"xml.parser.nsprefix", prefix));
				}
			}
		}
	}

	/**
	 * AttributeInfo
	 */
	public final class AttributeInfo extends ElementInfo {

		private String value;

		/**
		 * -1 until setValueIndex is called; resolve() rejects an unset value.
		 */
		private int valueStart = -1;
		private int valueEnd = -1;

		public void clear() {
			valueEnd = valueStart = -1;
			value = null; // attrib val
			super.clear();
		}

		public String getValue() {
			return value;
		}

		public void setValueIndex(int start, int end) {
			valueStart = start;
			valueEnd = end;
		}

		public void resolve(char[] arrayText, NamespaceLookup namespaces)
				throws Exception {
			if (valueStart == -1) {
				throw new SAXException(resources.msg("xml.parser.resolveattr"));
			}
			// attributes don't go to default
			super.resolve(arrayText, namespaces, false);
			inStringInfo.init(arrayText, valueStart, valueEnd,
					StringInfo.ATTRIBUTE_RULES);
			// The opening quote, just before valueStart, is the end char, so the other kind of
			// quote may appear inside the value.
			StringInfo info = unescapeChars(inStringInfo, arrayText[valueStart - 1]);
			// Copied into a new String because the unescape result lives in buffers reused by the
			// next call.
			value = (info.start == info.end) ? ""
					: new String(info.text, info.start, info.end - info.start);

		}
	}
}
