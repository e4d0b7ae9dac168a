/*
 * Holds a mutable AttachmentPart array as a JAX-RPC Holder, so a called method can set value to
 * pass an array back.
 */
package com.jalmedex.capeconnect.attachments;

import javax.xml.rpc.holders.Holder;
import javax.xml.soap.AttachmentPart;

public class AttachmentPartArrayHolder
    implements Holder
{
    /** Public field. */
    public AttachmentPart[] value;


    public AttachmentPartArrayHolder()
    {
    }

    public AttachmentPartArrayHolder(AttachmentPart[] value)
    {
        this.value = value;
    }
}
