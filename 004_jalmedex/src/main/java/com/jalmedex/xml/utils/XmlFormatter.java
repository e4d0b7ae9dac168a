package com.jalmedex.xml.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * A class to manipulate formatting of XML documents.
 * <p/>
 * The class contains "all the usual suspects" to format an XML 
 * document. It will place the markup tags on their own indented 
 * line. It will also place attributes on their own line if the 
 * total length of the markup tag exceeds a defined length.
 *
 */
public class XmlFormatter {
    //
    // constants
    //
	private static final String OPENING_PROLOG = "<?xml";
	/** The XML declaration that is prepended to documents 
	 * which do not start with one. */
    public static final String PROLOG = "<?xml version=\"1.0\"?>";
	
	/**
	 * MARKUP reuses END_TAG's value, so the two cannot be told apart in lastNode.
	 */
	private static final int START = 0;
	private static final int COMMENT = 1;
	private static final int CDATA = 2;
	private static final int PI = 3;
	private static final int START_TAG = 4;
	private static final int END_TAG = 5;
	private static final int MARKUP = END_TAG;
	private static final int CHAR_DATA = 6;
	
	private static final String CDATA_ID = "[CDATA[";
	
	//
    // Fields
	//
	private int maxTagLength = 80;
	private boolean lineBeforeComments = false;
	private char charIndent = '\t';
	private String stringIndent; // if null -> use char indent
	private boolean useCarriageReturn = false;
	private boolean errorOnFormat = false;
	
	/** Constructs a default formatter. */
	public XmlFormatter() {
		this(false);
	}
	
	/**
	 * Constructs a formatter that will teminate each 
	 * line with a carriage return of "\r\n"
	 * @param useCarriageReturn should each line teminate 
	 *        with "\r\n".
	 */
	public XmlFormatter(boolean useCarriageReturn) {
		this('\t', useCarriageReturn);
	}
	
	/**
	 * Constructs a formatter with an indentation character.
	 * @param indent the character to use to indent tags.
	 */
	public XmlFormatter(char indent) {
		this(indent, false);
	}

	/**
	 * Constructs a formatter with an indentation character and 
	 * will teminate each line with a carriage return of "\r\n"
	 * @param indent the character to use to indent tags.
	 * @param useCarriageReturn should each line teminate 
	 *        with "\r\n".
	 */
	public XmlFormatter(char indent, boolean useCarriageReturn) {
		
		setIndent(indent);
		setUseCarriageReturn(useCarriageReturn);
	}
	
	/**
	 * Constructs a formatter that uses a string to indent each 
	 * tag at each new level.
	 * @param indent the string to use to indent each tag.
	 */
	public XmlFormatter(String indent) {
		this(indent, false);
	}

	/**
	 * Constructs a formatter with an indentation charater and 
	 * will teminate each line with a carriage return of "\r\n"
	 * @param indent the string to use to indent each tag.
	 * @param useCarriageReturn should each line teminate 
	 *        with "\r\n".
	 */
	public XmlFormatter(String indent, boolean useCarriageReturn) {
		
		setIndent(indent);
		setUseCarriageReturn(useCarriageReturn);
	}
	
	/**
	 * Set the character to use for tag indentation.
	 * Calling this will override a previous indent string
	 * set via a call to <code>setIndent(String)</code> or 
	 * the string passed to the constructor.
	 * @param indent the character to use to indent tags.
	 */
	public void setIndent(char indent) {
		
		charIndent = indent;
		stringIndent = null;
	}
	
	/**
	 * Set the string to use for tag indentation.
	 * Calling this will override the indent setting 
	 * set via a call to <code>setIndent(char)</code> or 
	 * the character passed to the constructor.
	 * @param indent the string to use to indent tags.
	 */
	public void setIndent(String indent) {
		
		// A null string falls back to the indent character, because appendIndentation tests
		// stringIndent for null.
		stringIndent = indent;
	}

	/**
	 * Set if each line should terminate with a "\r\n" sequence.
	 * @param useCarriageReturn yes or no?
	 */
	public void setUseCarriageReturn(boolean useCarriageReturn) {
		
		this.useCarriageReturn = useCarriageReturn;
	}

	/**
	 * Set the number of characters that will cause attributes 
	 * to each be placed on their own line of output. The default 
	 * value is 80 characters.
	 * @param max the tag length above which attributes are split onto separate lines.
	 */
	public void setMaxTagLength(int max) {
		
		maxTagLength = max;
	}

	/**
	 * If set, an empty line is inserted before a comment, unless 
	 * the previous node was also a comment.
	 * @param lineBeforeComments insert an empty line before comments?
	 */
	public void setLineBeforeComments(boolean lineBeforeComments) {
		
		this.lineBeforeComments = lineBeforeComments;
	}
	
	/**
	 * Format a string of XML text. 
	 * If the XML input does not have a prologue we will add one in for you.
	 * @param unformattedText the unformatted XML text.
	 * @return the formatted text, in case of an error the original will 
	 * 		   otherwise be returned.
	 */
	public final String formatXmlText(String unformattedText) {
		
		try {
			// Only a literal "<?xml" at position 0 counts. A null argument fails here and, unless
			// errorOnFormat is set, null is returned.
			if (!unformattedText.startsWith(OPENING_PROLOG)) {
				unformattedText = new StringBuffer()
					.append(PROLOG)
					.append(unformattedText)
					.toString();
			}
			
			return doFormatXmlText(unformattedText);
		} catch (Throwable error) {
			
			// Scanning past the array on truncated markup throws, and that exception ends up here.
			if (errorOnFormat) { 
				// Only the class name and message of the original error are carried over.
				throw new RuntimeException("failed to format: " 
						+ error.getClass().getName()
						+ ": " + error.getMessage()
					);
			}
			
			// If a declaration was prepended above, the returned text includes it.
			return unformattedText;
		} 
	}
	
	protected final String doFormatXmlText(String text) {
		

		boolean isFirst = true;
		int len = text.length();
		
		char[] textArray = new char[len];
		text.getChars(0, len, textArray, 0);
		// This is only a capacity hint, with 20% headroom for added newlines and indentation. For
		// example, 1000 chars start at 1200.
		StringBuffer textBuffer = new StringBuffer(len+(len/5));

		int nodeEnd = 0;
		int depth = 0;
		int lastNode = START;
		// Each pass starts with i on the first char of a node. The branches set nodeEnd to the
		// node's last char, and the shared tail below indents and copies i..nodeEnd inclusive.
		for (int i = 0; i<textArray.length; i++) {
			if (textArray[i] == '<') {	
				// A '<' as the final character makes this read past the array; formatXmlText
				// handles the exception.
				if (textArray[i+1] == '!') {
					if (textArray[i+2] == '-' && textArray[i+3] == '-') {
						nodeEnd = getEndOfComment(textArray, i);
						
						// This newline plus the one written by the shared tail leaves an empty
						// line.
						if (lineBeforeComments && lastNode != COMMENT) {
							appendIndentation(textBuffer, 0, 1);
						}
						
						lastNode = COMMENT;
					} else if (isCDATA(text, i)) { 
						nodeEnd = getEndOfCDATA(textArray, i);
						lastNode = CDATA;
					} else {
						// Other "<!" constructs, such as DOCTYPE, are treated as one markup tag.
						nodeEnd = getEndOfMarkup(textArray, i);
						lastNode = MARKUP;
					}
				} else if (textArray[i+1] == '?') {
					nodeEnd = geEndOfPI(textArray, i);
					lastNode = PI;
				} else if (textArray[i+1] == '/') {
					nodeEnd = getEndOfEndTag(textArray, i);
					lastNode = MARKUP;
					// Depth is decremented before indenting, so the end tag lines up with its
					// start tag.
					depth--;
				} else {
					nodeEnd = getEndOfStartTag(textArray, i);
					lastNode = START_TAG;
					
					// nodeEnd - i is the tag length minus one. With the default 80, an 81-char tag
					// stays on one line and an 82-char tag is split.
					if (nodeEnd - i > maxTagLength) {
						appendAttibutesTag(textBuffer, textArray, i, nodeEnd, depth);
					} else {
						appendIndentation(textBuffer, depth);
						append(textBuffer, textArray, i, (nodeEnd+1)-i);
					}
					
					// i now sits on the tag's closing '>'.
					i = nodeEnd;
					
					// skip single markup tag, like <RTI/>
					if (textArray[i-1] != '/') {
						// This only peeks past the whitespace after the start tag; i is not moved
						// yet.
						int spaceEnd = passSpace(textArray, i+1);
						if (textArray[spaceEnd] == '<') {
							// For an element with no content, the end tag goes on the same line
							// and any whitespace in between is kept, e.g. "<a> </a>".
							if (textArray[spaceEnd+1] == '/') {
								nodeEnd = getEndOfEndTag(textArray, spaceEnd);
								append(textBuffer, textArray, ++i, (nodeEnd+1)-i);
								i = nodeEnd;
								isFirst = false;
								lastNode = MARKUP;
								continue;
							} else {
								// For a child element, the whitespace is dropped and the loop
								// increment lands on the child's '<'.
								i = spaceEnd-1;
								depth++;
								isFirst = false;
								continue;
							}
						} else {
							// If no '<' follows the text, the next check reads past the array, and
							// formatXmlText catches that.
							int nextTagStart = getEndOfCharData(textArray, spaceEnd);
							lastNode = CHAR_DATA;
							// For a text-only element, the text and end tag stay on the start
							// tag's line, as in "<a>text</a>".
							if (textArray[nextTagStart+1] == '/') {
								nodeEnd = getEndOfEndTag(textArray, nextTagStart);
								append(textBuffer, textArray, ++i, (nodeEnd+1)-i);
								i = nodeEnd;
								isFirst = false;
								lastNode = MARKUP;
								continue;
							}
							
							// For mixed content, the text, including its leading whitespace, goes
							// on its own line one level deeper.
							i++;
							nodeEnd = nextTagStart-1;
							depth++;
						}
					} else {
						continue;
					}
				}
			} else {
				// Whitespace between nodes is dropped, and the loop increment lands on the next
				// non-space char.
				int space = passSpace(textArray, i);
				if (space > i) {
					i = space-1;
					continue;
				} else {
					// At end of input getEndOfCharData returns the length, so nodeEnd becomes the
					// last index.
					nodeEnd = getEndOfCharData(textArray, i)-1;
				}
			}
				
			// The first node gets no leading newline. Output opens with an empty line only when it
			// starts with a comment and lineBeforeComments is set.
			if (isFirst) {
				appendIndentation(textBuffer, depth, 0);
				isFirst = false;
			} else {
				appendIndentation(textBuffer, depth, 1);
			}
			append(textBuffer, textArray, i, (nodeEnd+1)-i);
			i = nodeEnd;
		}
		
		return textBuffer.toString();
	}
	
	/**
	 * If set the <code>formatXmlText</code> method will throw a 
	 * runtime exception if an error occurs while trying to format
	 * the text. The default is false.
	 * @param errorOnFormat throw exception if unable to format?
	 */
	void setErrorOnFormat(boolean errorOnFormat) {
		
		this.errorOnFormat = errorOnFormat;
	}
	
	private final void appendIndentation(StringBuffer buffer, int depth) {
		appendIndentation(buffer, depth, 1);
	}
	
	/*
	 * This method will print the given number of line terminations 
	 * ("\n", or "\r\n" if carriage returns are used) followed by the 
	 * indentation string or char repeated once per depth level.
	 */
	private final void appendIndentation(StringBuffer buffer, int depth, int newLines) {
		for (int i=0; i<newLines; i++) {
			if (useCarriageReturn) {
				buffer.append('\r');
			}
			buffer.append('\n');
		}
		// A negative depth, reached when end tags outnumber start tags, writes no indentation.
		for (int i=0; i<depth; i++) {
			
			if (stringIndent == null) {
				buffer.append(charIndent);
			} else {
				buffer.append(stringIndent);
			}
		}
	}
	
	private static final int getEndOfComment(char[] text, int index) {
		
		// This skips "<!--". The first "--" ends the comment, and the returned index is the char
		// after it, the '>' in well-formed input.
		index += 4;
		
		for (; index<text.length; index++) {
			if (text[index] == '-' && text[index+1] == '-') {
				index += 2;
				break;
			}
		}
		
		return index;
	}
	
	private static final boolean isCDATA(String text, int index) {
		// This compares the 7 chars after "<!" and throws if fewer remain; formatXmlText catches
		// that.
		return text.substring(index+2, index+2+CDATA_ID.length()).equals(CDATA_ID);
	}
	
	private static final int getEndOfCDATA(char[] text, int index) {
		
		// This skips the 9 chars of "<![CDATA[" and returns the index of the '>' in "]]>".
		index += 9;
		
		for (; index<text.length; index++) {
			if (text[index] == ']' && text[index+1] == ']' && text[index+2] == '>') {
				index += 2;
				break;
			}
		}
		
		return index;
	}
	
	private static final int geEndOfPI(char[] text, int index) {
		
		// This skips "<?" and returns the index of the '>' in "?>".
		index += 2;
		
		for (; index<text.length; index++) {
			if (text[index] == '?' && text[index+1] == '>') {
				index++;
				break;
			}
		}
		
		return index;
	}
	
	private static final int getEndOfStartTag(char[] text, int index) {
		return getEndOfMarkup(text, index);
	}
	
	private static final int getEndOfEndTag(char[] text, int index) {
		return getEndOfMarkup(text, index);
	}
	
	private static final int getEndOfMarkup(char[] text, int index) {
		
		// This holds the open quote char, or 0 outside quotes, so a '>' inside a value does not
		// end the tag, e.g. <a t='x>y'>. If no closing '>' exists, the length is returned.
		char inContent = 0;
		
		index++;
		for (; index<text.length; index++) {
			char chr = text[index];
			if (inContent == 0) {
				if (chr == '>') {
					break;
				} else if (chr == '"' || chr == '\'') {
					inContent = chr;
				}
			} else if (chr == inContent) {
				inContent = 0;
			}
		}
		
		return index;
	}
	
	private static final int getEndOfCharData(char[] text, int index) {
		
		for (; index<text.length; index++) {
			if (text[index] == '<') break;
		}
		
		return index;
	}
	
	/**
	 * This returns the index of the closing quote of the next value. The quote must match the
	 * opening kind, so in a="it's" the apostrophe does not end it.
	 */
	private static final int getEndOfAttribute(char[] text, int index) {
		
		int quote = 0;
		
		for (; index<text.length; index++) {
			char chr = text[index];
			if (chr == '"' || chr == '\'') {
				quote = chr;
				break;
			}
		}
		
		index++;
		
		for (; index<text.length; index++) if (text[index] == quote) break;
		
		return index;
	}
	
	/**
	 * This writes "<name" at depth, then each attribute on its own line at depth+1, then the
	 * closing ">" or "/>" right after the last attribute.
	 */
	private final void appendAttibutesTag(StringBuffer buffer, char[] text, int start, int end, int depth) {
		int space = Math.min(passNonSpace(text, start), end);
		appendIndentation(buffer, depth);
		append(buffer, text, start, space-start);
		start = space;
		int attrStart = passSpace(text, start);
		start = attrStart;
		
		// passSpace leaves start on the '>' or '/' that closes the tag once the last value has
		// been consumed.
		while (text[start] != '>' && text[start] != '/') {
			
			int attrEnd = getEndOfAttribute(text, start);
			appendIndentation(buffer, depth+1);
			append(buffer, text, start, (attrEnd+1)-start);
			start = attrEnd;			
			start = passSpace(text, start+1); // move past and pass any spaces
			
		}
		
		append(buffer, text, start, (end+1)-start);
	}

	// Copies the text while normalizing line endings to "\r\n" or "\n",
	// depending on whether carriage returns are used.
	private void append(StringBuffer buffer, char[] text, int start, int length) {
        int index = start;
        int end = start + length;
		
        while (index < end) {
			if (text[index] == '\n') {
				// The index == 0 test keeps the look-behind inside the array.
				boolean hasCarriageReturn = index == 0 ? false : text[index-1] == '\r';
				
				// A '\r' is added before a bare '\n'.
				if (useCarriageReturn && !hasCarriageReturn) {
					buffer.append(text, start, index - start);
					buffer.append('\r');
					buffer.append('\n');
					start = index+1;
				} else if (!useCarriageReturn && hasCarriageReturn) {
					buffer.append(text, start, (index - start)-1);
					buffer.append('\n');
					start = index+1;
				}
			}
			index++;
		}

		buffer.append(text, start, index - start);
	}
	
	private static boolean isSpace(char[] text, int index) {

		boolean space = false;
		
		// These are the four XML whitespace characters; other Unicode spaces count as content.
		switch (text[index]) {
			case '\t' :
			case '\n' :
			case '\r' :
			case ' ' :
				space = true;
		}
		
		return space;
	}
	
	private static final int passSpace(char[] text, int index) {

		// This returns the first non-space index, or text.length if only whitespace remains.
		for (; index<text.length; index++) {
			if (!isSpace(text, index)) {
				break;
			}
		}
		
		return index;
	}

	private static final int passNonSpace(char[] text, int index) {

		for (; index<text.length; index++) {
			if (isSpace(text, index)) {
				break;
			}
		}
		
		return index;
	}
    
    public static void main(String[] args) throws Exception {
        String unformatted;
        
        if (args.length == 0) {
            System.out.println("Usage : XmlFormatter <fileToFormat>");
            System.exit(1);
        }
        
        unformatted = args[0];
        // An argument that is not a file is formatted as XML text itself, and the output file name
        // still derives from it.
        if (new File(unformatted).isFile()) {
            BufferedReader br = new BufferedReader(new FileReader(args[0]));
            StringBuffer sb = new StringBuffer(1024);
            try {
                while (br.ready()) {
                    sb.append(br.readLine()).append('\n');
                }
            } finally {
                br.close();
            }
            unformatted = sb.toString();
        }
        
        XmlFormatter fmt = new XmlFormatter();
        String formatted = fmt.formatXmlText(unformatted);
        
        FileWriter fw = new FileWriter(args[0] + ".formatted");
        fw.write(formatted);
        fw.flush();
        fw.close();
        
        System.out.println("Done formatting - formatted file is " + args[0] + ".formatted");
    }

}
