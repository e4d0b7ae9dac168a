package com.jalmedex.capeconnect.ccmessage;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessagePart;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This message object is used to represent data in a standard form, thereby encapsulating
 * the specific syntactical differences of external (wire) and internal (Java) representations.
 */    
public class CCMessageImpl implements CCMessage
{
    private final static String MODULE = "capeconnect.ccmessage.CCMessage";

    private static final Logger logger = LogControl.getLogger(MODULE);

    // whether the Reader used to create the CCMessage is closed after use; not used,
    // the reader is left open
    private static final boolean CLOSE_READER_AFTER_USE = false;

    // default buffer when it cannot be determined a priori
    private static final int DEFAULT_READER_SIZE = 16 * 1024;   // 16K

    // the context data
    private CCMessageContext context;

    // optional target URI for the message 
    private WSURI targetURI;

    // the protocol in which the message was received or sent
    private String protocol;

    // the representation of the message
    private String formatName;

    // which representations are set
    private int representations;

    // the text of the representation(s)/ if present
    private String text;

    // indicates that an error has occurred during processing
    private boolean errorOccurred;

    // the caller principal
    private Principal principal;

    // the associated session ID
    private String sessionID;

    // the target application name
    private String targetAppName;

    // optional message parts
    private List messageParts;

    /**
     * Constructor.
     */
    public CCMessageImpl()
    {
        this(null);
    }

    /**
     * Constructor.
     *
     * @param context the message context for the message, can be null
     */
    public CCMessageImpl(CCMessageContext context)
    {
        this.context = context;
    }

    /**
     * Constructor.
     */
    public CCMessageImpl(CCMessageContext context,
            String prot,
            String type)
    {
        this(context, prot, type, null);
    }

    /**
     * Constructor.
     */
    public CCMessageImpl(CCMessageContext context,
            String prot,
            String type,
            WSURI target)
    {
        this(context);

        setProtocol(prot);
        setFormatName(type);
        setTargetURI(target);
    }

    /**
     * Constructor.
     */
    public CCMessageImpl(CCMessageContext context,
            String prot,
            String type,
            WSURI target,
            Reader in,
            int len)
    throws IOException
    {
        this(context, prot, type, target);
        // The reader is consumed inside the constructor and left open, positioned after the
        // characters read.
        setMessageReader(in, len);
    }

    /**
     * Constructor.
     */
    public CCMessageImpl(CCMessageContext context,
            String prot,
            String type,
            WSURI target,
            String msg)
    {
        this(context, prot, type, target);
        setMessageText(msg);
    }

    /**
     * Sets the message reader for this message. The message is read from the reader
     * but the reader is not closed. It is assumed that the creator of the reader
     * will ensure it is closed. The message reader is read from starting at the current position
     * and not from the beginning.
     *
     * <P>The message data is accessible through the getMessageText() method.
     *
     * <P>It is assumed that the message reader is ready to be read.
     *
     * <P>An exception is *not* thrown if the message reader is empty.
     *
     * @param in the stream to read from; will not be closed after the content is read; can be null
     * @param len the length of the required reader data in characters; can be less than 0
     * @exception IOException thrown if there is an error in reading the reader
     */
    public void setMessageReader(Reader in, int len)
    throws IOException
    {
        // A zero length or a null reader gives empty text, not null, and getMessageText then
        // returns "".
        if (len == 0 || in == null)
        {
            setMessageText("");
        }
        else
        {
            int offset = 0;
            int delta = 0;

            // A negative len means the length is unknown, and reading continues until end of
            // stream. The first buffer holds min(len, 16384) chars: len 100 gives 100, while len
            // 100000 or an unknown length gives 16384.
            boolean knowLength = len >= 0;

            // the buffer grows with the data actually read, up to the given length if known
            char[] chars = new char[knowLength ? Math.min(len, DEFAULT_READER_SIZE) : DEFAULT_READER_SIZE];

            // The debug flag is read once, so the loop does not query the logger on every pass.
            boolean detailed = logger.isDebugEnabled();

            // if length given, loop until we have read enough or there are no more characters to read
            // if no length given, stop only when there are no more characters to read
            while (delta >= 0 && (!knowLength || offset < len))
            {
                if (detailed)
                {
                    logger.debug("Reading message: offset=" + offset + ", length=" + chars.length);
                }

                // the buffer is only enlarged once it has been filled, so loop until we get it all
                // chars array full, increase
                if (offset == chars.length)
                {
                    // The buffer doubles, capped at len when len is known. With len 40000 it grows
                    // 16384, 32768, 40000; with an unknown length it grows 16384, 32768, 65536 and
                    // so on.
                    int newLength = chars.length << 1;
                    // The loop only runs while offset < len, so a full buffer here is shorter than
                    // len and the cap still enlarges it.
                    if (knowLength && newLength > len)
                    {
                        newLength = len;
                    }
                    char[] tmp = new char[newLength];
                    // The whole old buffer is copied, since offset equals its length at this
                    // point.
                    System.arraycopy(chars, 0, tmp, 0, chars.length);
                    chars = tmp;
                }

                // read data into the buffer at the location given by offset
                delta = in.read(chars, offset, (chars.length - offset));
                // At end of stream read returns -1. The loop condition stops on that, and it must
                // never be added to offset.
                if (delta > 0)
                {
                    offset += delta;
                }
            }

            // Only the first offset chars are kept. A stream that ends before len gives shorter
            // text with no error, and characters past len stay unread in the reader.
            setMessageText(new String(chars, 0, offset));
        }
    }

    /**
     * Sets message as the text representation.
     *
     * @param msg the text to set
     */
    public void setMessageText(String msg)
    {
        // The representation bits are set even when msg is null, so getMsgTypes is non-zero after
        // any call here.
        this.text = msg;

        // bit field of the representations now set
        representations = 3;
    }

    /**
     * Gets the message representations that are currently set. The representations are indicated as
     * a bit field. If no message is set then it is zero.
     *
     * @return the bitfield of types, or 0 if not set
     */
    public int getMsgTypes()
    {
        // The value is 0 until setMessageText or setMessageReader has been called.
        return representations;
    }

    /**
     * Gets the message as a string.
     *
     * <P>If no message exists, an exception is *not* thrown.
     *
     * @return the message of unspecified type, null if the message is empty
     * @exception CCException if there was an error marshalling or unmarshalling
     */
    public String getMessageText()
    throws CCException
    {
        return text;
    }

    /**
     * Gets the message as a reader.
     *
     * <P>If no message exists, an exception is *not* thrown.
     *
     * @return the message of unspecified type, null if the message is empty
     * @exception CCException if there was an error marshalling or unmarshalling
     */
    public Reader getMessageReader()
    throws CCException
    {
        // Every call returns a new reader over the same text, positioned at its start.
        String text = getMessageText();
        return text == null ? null : new StringReader(text);
    }

    /**
     * Gets the length of the message text in characters. For any message
     * implementation the actual size in bytes will be different, depending on the encoding used,
     * but it is useful for a rough estimate.
     *
     * @return the length of the message text, 0 if none
     */
    public int getMessageLength()
    throws CCException
    {
        String msg = getMessageText();
        return (msg == null) ? 0 : msg.length();
    }

    /**
     * Sets the context data to this message.
     */
    public void setContext(CCMessageContext context)
    {
        this.context = context;
    }

    public CCMessageContext getContext()
    {
        // The default context is created on demand, so getContext never returns null, even after
        // setContext(null).
        if (context == null)
            context = new DefaultCCMessageContextImpl();

        return context;
    }

    /**
     * Gets the target name of application for this message context.
     *
     * @return the target application name; can be null
     */
    public String getTargetAppName()
    {
        return targetAppName;
    }

    /**
     * Sets the target name of application for this message context.
     *
     * @param targetAppName the name of the target application; can be null
     */
    public void setTargetAppName( String targetAppName )
    {
        this.targetAppName = targetAppName;
    }

    /**
     * Adds the specified message part to the list held by the message.
     *
     * <P>Ownership of the part passes to the message on the call.
     *
     * @param part the part to add
     */
    public void addMessagePart( CCMessagePart part )
    {
        if (messageParts == null)
        {
            // With a LinkedList, getMessagePart(int) walks the list, taking time linear in the
            // index.
            messageParts = new LinkedList();
        }

        // Duplicate IDs are accepted; getMessagePart(String) returns the earliest added part with
        // a matching ID.
        messageParts.add( part );
    }

    /**
     * Gets the message part for the specified ID.
     *
     * @param id the ID
     * @return the part for the ID, or null if none
     * @see #addMessagePart(CCMessagePart)
     */
    public CCMessagePart getMessagePart(String id)
    {
        CCMessagePart result = null;
        // A null id matches nothing and does not throw.
        if (messageParts != null && id != null)
        {
            for (Iterator iter=messageParts.iterator(); iter.hasNext(); )
            {
                CCMessagePart part = (CCMessagePart)iter.next();
                if (id.equals(part.getId()))
                {
                    result = part;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets the message part at the specified index.
     *
     * @param index the index at which the part list is located
     * @return the part at the index, or null if none
     * @see #addMessagePart(CCMessagePart)
     */
    public CCMessagePart getMessagePart(int index)
    {
        CCMessagePart result = null;
        // index must not be negative. An index at or past the end yields null.
        if (messageParts != null && index < messageParts.size())
            result = (CCMessagePart)messageParts.get(index);

        return result;
    }

    /**
     * Gets the number of parts in this message; this can be 0.
     *
     * @return the number of parts
     */
    public int getPartCount()
    {
        return messageParts == null ? 0 : messageParts.size();
    }

    /**
     * Gets the set of message parts for this message.
     *
     * <P>If modifications to the set of parts are required, the <code>addMessagePart()</code>
     * must be used on this message. If modifications are made to the parts, they
     * should be made on the parts themselves.
     *
     * @return the unmodifiable list of parts (ordered); empty if there are none
     */
    public List getMessageParts()
    {
        if (messageParts == null)
        {
            // This is a shared immutable empty list, and callers cannot add to it.
            return Collections.EMPTY_LIST;
        }

        // This is a read-only view, not a copy, so parts added later through addMessagePart show
        // up in it.
        return Collections.unmodifiableList( messageParts );
    }

    /**
     * Sets the caller principal of the server message.
     *
     * @param caller the principal to set, can be null
     */
    public void setCallerPrincipal(Principal caller)
    {
        principal = caller;
    }

    /**
     * Returns the caller principal associated with the request of this
     * message.
     *
     * @return the caller Principal, can be null
     */
    public Principal getCallerPrincipal()
    {
        return principal;
    }

    /**
     * Sets the ID of the associated session (if any) for this message.
     *
     * @param sessionID the id of the session to which this message
     *        should be associated with; this can be null to represent
     *        no session association.
     */
    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    /**
     * Returns the ID of the associated session (if any) with this
     * message.
     *
     * @return the id of the associated session, can be null
     *         to indicate no session association
     */
    public String getSessionID()
    {
        return this.sessionID;
    }

    /**
     * Sets the target URI (address) of the service for this message.
     *
     * @param uri the target URI
     */
    public void setTargetURI(WSURI uri)
    {
        this.targetURI = uri;
    }

    /**
     * Gets the target URI (address) setup for this service request message.
     *
     * @return the target URI, possibly null
     */
    public WSURI getTargetURI()
    {
        return targetURI;
    }

    /**
     * Gets the protocol type for this message.
     *
     * @return the protocol identifier
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * Sets the protocol type for this message.
     *
     * @param protocol the protocol identifier
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Gets the format name of this message.
     *
     * @return the message format name
     */
    public String getFormatName()
    {
        return formatName;
    }

    /**
     * Sets the message format name for this message.
     *
     * @param format the message format name
     */
    public void setFormatName(String format)
    {
        this.formatName = format;
    }

    /**
     * Indicates whether an error occurred whilst processing this message.
     *
     * @return true if an error occurred, otherwise false
     */
    public boolean getErrorOccurred()
    {
        return errorOccurred;
    }

    /**
     * Sets whether an error occurred whilst processing this message.
     *
     * @param error true if an error occurred otherwise false
     */
    public void setErrorOccurred(boolean error)
    {
        errorOccurred = error;
    }

    public String toString()
    {
        try
        {
            // The full message text is included, so the output grows with the size of the message.
            return "CCMessage[ protocol=" + protocol +
                    ", format=" + formatName +
                    ", targetAppName=" + targetAppName +
                    ", targetURI=" + targetURI +
                    ", principal=" + principal +
                    ", sessionID=" + sessionID +
                    ", message='" + getMessageText() + "' ]";
        } catch (CCException e)
        {
            // The CCException declared by getMessageText is caught here, so toString never throws
            // it.
            return "CCMessage[error: failed to read message]";
        }
    }
}
