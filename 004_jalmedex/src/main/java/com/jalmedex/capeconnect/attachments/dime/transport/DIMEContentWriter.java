/*
 * Writes a message as a sequence of DIME records through one DIMERecordWriter: the root part
 * first, then each attachment in index order.
 */
package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;

import java.io.IOException;
import java.io.OutputStream;

public class DIMEContentWriter
{
    private final OutputStream os;
    
    public DIMEContentWriter(OutputStream os)
    {
        this.os = os;
    }

    public void writeFrom(CCMessage msg) throws IOException
    {
        if (msg == null)
            return;
        
        try
        {
            int count = msg.getAttachmentCount();
            
            DIMERecordWriter drw = new DIMERecordWriter(os);
            
            // The root part is flagged as the beginning; it also ends the message when there are
            // no attachments.
            drw.writeFrom(msg.getRootPart(), true, count == 0);

            for (int i = 0; i < count; )
            {
                CCMessageAttachment ma = msg.getAttachment(i);
                // The pre-increment flags only the last attachment as message end; with two
                // attachments, index 0 gets false and index 1 gets true.
                drw.writeFrom(ma, false, ++i == count);
            }           
        }
        catch (IOException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            // Non-I/O failures become IOException carrying only the message text.
            throw new IOException("failed writing DIME message: "+ex.getMessage());
        }        
    }
}
