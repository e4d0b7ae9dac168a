/*
 * Fills a message from a DIME stream. The first record becomes the root part, and every later
 * record becomes an attachment, read until a record carrying the message-end flag.
 */
package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageRootPart;

import java.io.IOException;
import java.io.InputStream;

public class DIMEMessageReader
{
    public static final int DEFAULT_THRESHOLD = 100 * 1024;
    public static final String DEFAULT_TMP_DIR = null;

    private final InputStream is;

    public DIMEMessageReader(InputStream is)
    {
        this.is = is;
    }

    public void readContentTo(CCMessage msg) throws IOException
    {
        DIMERecordReader drr = new DIMERecordReader(is);

        CCMessageRootPart rp = msg.createRootPart();
        msg.setRootPart(rp);
        // The return value says whether more records follow; false after the root part means no
        // attachments.
        boolean dimeRecordsLeft = drr.readRecordTo(rp);

        for (; dimeRecordsLeft; )
        {
            CCMessageAttachment ma = msg.createAttachment();
            dimeRecordsLeft = drr.readRecordTo(ma);
            // Each attachment is added only after its record has been read in full.
            msg.addAttachment(ma);
        }
    }

}
