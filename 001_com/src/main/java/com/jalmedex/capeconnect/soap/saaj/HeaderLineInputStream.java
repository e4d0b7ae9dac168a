/*
 * Reads header lines byte by byte from the wrapped stream, turning each byte into one char.
 */
package com.jalmedex.capeconnect.soap.saaj;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class HeaderLineInputStream extends FilterInputStream {

	private char[] line;
	private boolean isPushback;
	
		
	public HeaderLineInputStream(InputStream delegate) {
		super(delegate);
		isPushback = in instanceof PushbackInputStream;
	}

		
	/**
	 * A line ends at LF, CR or CR LF, none kept, and null comes only at end of stream with nothing
	 * read. Example: bytes a b CR c give ab, then c, then null.
	 */
	public String readLine() throws IOException {
		if (line == null) {
			line = new char[150];	
		}
		
		int pos = 0;
		int chr;
		
		while ((chr = in.read()) != -1 && chr != '\n') {
			if (chr == '\r') {
				int next = in.read();
				if (next != '\n' && next != -1) {
					// The byte after a lone CR belongs to the next line, so the stream is switched
					// once to a pushback stream and the byte is unread.
					if (!isPushback) {
						in = new PushbackInputStream(in);
						isPushback = true;	
					}
					((PushbackInputStream)in).unread(next);
				}
				break;
			}
			// The reused buffer starts at 150 chars and doubles when full.
			if (pos == line.length) {
				char[] tmp = new char[line.length << 1];
				System.arraycopy(line, 0, tmp, 0, line.length);
				line = tmp;
			}
			line[pos++] = (char) chr;
		}
		
		return chr == -1 && pos == 0 ? null : new String(line, 0, pos);
	}

}
