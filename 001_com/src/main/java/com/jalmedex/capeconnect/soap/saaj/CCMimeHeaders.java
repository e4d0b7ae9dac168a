package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

// Wraps MimeHeaders.
public class CCMimeHeaders extends MimeHeaders {

    private static final I18NHelper resources =
                I18NHelper.getInstance(CCMimeHeaders.class);


    public CCMimeHeaders() {}


    public CCMimeHeaders(InputStream in) throws IOException {
        read(in);
    }


    /**
     * Null copies nothing. Headers are copied one entry at a time with addHeader, so duplicate
     * names and their order are kept.
     */
    public CCMimeHeaders(MimeHeaders toCopy) {
        if (toCopy == null) {
            return;
        }

        // just add the headers from toCopy
        Iterator iter = toCopy.getAllHeaders();

        while (iter.hasNext()) {
            MimeHeader header = (MimeHeader)iter.next();
            addHeader(header.getName(), header.getValue());
        }
    }


    /**
     * Final because the copy constructor calls it; an override would run before a subclass's own
     * fields are set.
     */
    public final void addHeader(String name, String value) {
        super.addHeader(name, value);
    }    


    /**
     * Lines build up in toAdd until the next line that starts a new header, or the end of input,
     * so folded lines become one header. A blank line, or a continuation before any header, throws
     * IOException.
     */
    public void read(InputStream in) throws IOException {

        // reads MIME style headers from the given InputStream
        String line;

        // Create an InputStream that takes care of the CRLFs.
        HeaderLineInputStream lineIn = new HeaderLineInputStream(in);

        StringBuffer toAdd = new StringBuffer(64);

        // read through the lines; a blank line is an error
        while ((line = lineIn.readLine()) != null) {

            if (line.length() == 0) {
                throw new IOException(resources.msg("soap.saaj.mime.blankheader"));
            }

            char chr0 = line.charAt(0);

            if (chr0 == ' ' || chr0 == '\t') {
                // continuation
                if (toAdd.length() == 0) {
                    throw new IOException(resources.msg("soap.saaj.mime.cont"));
                }

                // The fold is kept in the stored value with its CRLF. For example, "X-A: one"
                // followed by " two" gives the value "one\r\n two".
                toAdd.append("\r\n").append(line);

            } else {
                // a new header starts, so set the pending one first
                if (toAdd.length() > 0) {
                    setHeaderLine(toAdd);
                }

                // reset toAdd
                toAdd.delete(0, toAdd.length());
                toAdd.append(line);
            }
        }

        // add it if it was leftover
        if (toAdd.length() > 0) {
            setHeaderLine(toAdd);
        }
    }


    /**
     * Splits at the first colon after position 0 and trims spaces and tabs around name and value.
     * For example, "Content-Type : text/xml " gives name "Content-Type" and value "text/xml". A
     * line with no colon throws IOException; nothing after the colon gives an empty value.
     */
    public void setHeaderLine(StringBuffer buf) throws IOException {
        String name = null;
        String value = "";

        int size = buf.length();
        int i = 1;  // don't start at 0 -- start at 1

loop1: for (; i < size; ++i) {
            if (buf.charAt(i) == ':') {
                // this is the separator -- start from i down to 0 looking
                // for something that is not whitespace
                int j = i;
                while (--j >= 0) {
                    char chr = buf.charAt(j);
                    if (chr != ' ' && chr != '\t') {
                        name = buf.substring(0, j + 1);
                        break;
                    }
                }

                if (name == null) {
                    throw new IOException(resources.msg("soap.saaj.header.line", buf));
                }

                // now, start at i+1 and find the first thing that is not
                // whitespace
                int start = -1;
                for (int j1 = i + 1; j1 < size; ++j1) {
                    char chr = buf.charAt(j1);
                    if (chr != ' ' && chr != '\t') {
                        start = j1;
                        break;
                    }
                }

                if (start != -1) {
                    // now find the last thing that is not whitespace
                    int j1 = size;
                    while (--j1 >= start) {
                        char chr = buf.charAt(j1);
                        if (chr != ' ' && chr != '\t') {
                            if (j1 >= start) {
                                value = buf.substring(start, j1 + 1);
                            }
                            break loop1;
                        }
                    }
                }

                // no value
                break loop1;
            }
        }

        // make sure we've got something
        if (name == null) {
            throw new IOException(resources.msg("soap.saaj.mime.invalidhdr", buf));
        }

        // setHeader replaces any earlier header of the same name, so a repeated header line keeps
        // only its last value.
        setHeader(name, value);
    }

}
