/*
 * Parses and builds the header of one DIME record: a 12-byte fixed block of version, flags, type
 * format and lengths, followed by the options, ID and type fields, each padded to a 4-byte
 * boundary. The stream constructor reads the fixed block first and then uses the lengths stored in
 * it to read the variable fields. The field constructor goes through the setters, which write each
 * field's length into the fixed block as they store the field. writeTo emits the fixed block and
 * then the padded fields, so the payload that follows is left to the caller.
 */
package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DIMEHeader
{

    /**
     * Error-message bundle, built from the constants class looked up by name on first use and
     * cached in dimeConstantsClass; if that class cannot be found, initialization of this class
     * fails.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(DIMEHeader.dimeConstantsClass == null?DIMEHeader.dimeConstantsClass=loadClass("com.jalmedex.capeconnect.attachments.dime.DIMEConstants"):DIMEHeader.dimeConstantsClass);
    
    /**
     * Big-endian layout: byte 0 holds the version in bits 7-3 and MB, ME, CF in bits 2-0, and the
     * high nibble of byte 1 holds TYPE_T. Bytes 2-3 hold the options length, 4-5 the ID length,
     * 6-7 the type length and 8-11 the data length.
     */
    private final byte[] fixedHeader = new byte[12];
    private byte[] optionsData;
    private String id;
    private String type;
    /**
     * Scratch space for discarding the zero to three padding bytes after a field; its contents are
     * never kept.
     */
    private final byte[] paddingBuf = new byte[3];

    /**
     * The steps must run in this order, because each field's length is only known once the fixed
     * block is read, and the fields follow in options, ID, type order. The stream is left at the
     * first byte after the type field's padding.
     */
    public DIMEHeader(InputStream is) throws IOException
    {
        fixedFillBuf(is, fixedHeader, 0, fixedHeader.length);
        
        int optLen = getOptionsLength();
        if (optLen > 0)
            optionsData = readPaddedField(is, optLen);

        int idLen = getIDLength();
        if (idLen > 0)
        {
            byte[] idBytes = readPaddedField(is, idLen);
            id = new String(idBytes, "US-ASCII");
        }

        int typeLen = getTypeLength();
        if (typeLen > 0)
        {
            byte[] typeBytes = readPaddedField(is, typeLen);
            type = new String(typeBytes, "US-ASCII");
        }
    }

    /**
     * fixedHeader starts all zero, so any bit that no setter touches stays zero.
     */
    public DIMEHeader(int version, boolean messageBegin, boolean messageEnd, boolean chunkedFlag, int typeT, byte[] optionsData, String id, String type, long dataLength)
    {
        this.setVersion(version);
        this.setMessageBegin(messageBegin);
        this.setMessageEnd(messageEnd);
        this.setChunkedFlag(chunkedFlag);
        this.setTypeT(typeT);
        this.setOptionsData(optionsData);
        this.setID(id);
        this.setType(type);
        this.setDataLength(dataLength);
    }

    public void writeTo(OutputStream os) throws IOException
    {
        // The lengths in the fixed block match the fields because every setter rewrites them.
        os.write(fixedHeader);
        if (optionsData != null)
            writePaddedBytes(os, optionsData);
        if (id != null)
            writePaddedBytes(os, id.getBytes());
        if (type != null)
            writePaddedBytes(os, type.getBytes());
    }

    public int getOptionsLength()
    {
        return (int)bytesToLong(fixedHeader, 2, 2);
    }

    public byte[] getOptionsData()
    {
        return optionsData;
    }

    public void setOptionsData(byte[] optionsData)
    {
        this.optionsData = optionsData;
        // A null options array is recorded as length 0, so writeTo then writes no options field.
        longToBytes(this.optionsData==null?0:this.optionsData.length, fixedHeader, 2, 2);
    }
        
    public int getIDLength()
    {
        return (int)bytesToLong(fixedHeader, 4, 2);
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
        // The length counts bytes in the default charset, which is the same encoding writeTo uses.
        byte[] idBytes = id==null? null: id.getBytes();
        longToBytes(idBytes==null?0:idBytes.length, fixedHeader, 4, 2);
    }

    public int getTypeLength()
    {
        return (int)bytesToLong(fixedHeader, 6, 2);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
        byte[] typeBytes = type==null? null: type.getBytes();
        longToBytes(typeBytes==null?0:typeBytes.length, fixedHeader, 6, 2);
    }

    public int getTypeT()
    {
        // The mask drops sign extension. For example, byte 0xA0 is -96, shifting it gives
        // 0xFFFFFFFA, and the mask leaves 10.
        return (fixedHeader[1] >> 4) & 0x0f;
    }

    public void setTypeT(int typeT)
    {
        // Keeps the low nibble of byte 1 and replaces only the high nibble.
        fixedHeader[1] = (byte)((fixedHeader[1] & 0x0f) | (typeT << 4));
    }
    
    public long getDataLength()
    {
        return bytesToLong(fixedHeader, 8, 4);
    }

    public void setDataLength(long dataLength)
    {
        longToBytes(dataLength, fixedHeader, 8, 4);
    }

    public int getVersion()
    {
        // For example, byte 0x0C gives (0x0C >> 3) & 0x1f = 1, with the flag bits shifted out.
        return (fixedHeader[0] >> 3) & 0x1f;
    }

    public void setVersion(int version)
    {
        // 0x07 keeps the three flag bits while the version fills bits 7-3.
        fixedHeader[0] = (byte)((fixedHeader[0] & 0x07) | (version << 3));
    }
    
    public long getPaddedLength(long fieldLen)
    {
        // For example, 5 gives mod 1 and 5 + 3 = 8. For 8, mod is 0 and (4 - 0) % 4 adds nothing.
        long mod = fieldLen % 4;
        return fieldLen + (4-mod)%4;
    }
    
    public boolean isMessageBegin()
    {
        return (fixedHeader[0] & 0x04) != 0;
    }

    public void setMessageBegin(boolean messageBegin)
    {
        if (messageBegin)
            fixedHeader[0] |= 0x04;
        else
            fixedHeader[0] &= ~0x04;        
    }

    public boolean isMessageEnd()
    {
        return (fixedHeader[0] & 0x02) != 0;
    }

    public void setMessageEnd(boolean messageEnd)
    {
        if (messageEnd)
            fixedHeader[0] |= 0x02;
        else
            fixedHeader[0] &= ~0x02;        
    }

    public boolean isChunkedFlag()
    {
        return (fixedHeader[0] & 0x01) != 0;
    }

    public void setChunkedFlag(boolean chunkedFlag)
    {
        if (chunkedFlag)
            fixedHeader[0] |= 0x01;
        else
            fixedHeader[0] &= ~0x01;        
    }
    
    private byte[] readPaddedField(InputStream is, int len) throws IOException
    {
        int plen = (int)getPaddedLength(len);

        byte[] buf = new byte[len];
        fixedFillBuf(is, buf, 0, len);
        // plen - len is 0 to 3, and a count of 0 returns straight away in fixedFillBuf.
        fixedFillBuf(is, paddingBuf, 0, plen-len);

        return buf;
    }
    
    private void fixedFillBuf(InputStream is, byte[] buf, int off, int len) throws IOException
    {
        if (len <= 0)
            return;
        
        int cnt = 0;
        // A single read may return fewer bytes than asked, so the loop keeps going until len bytes
        // arrive or read reports end of stream.
        for (int n;  cnt < len && (n = is.read(buf, cnt+off, len-cnt)) != -1; cnt += n);
        // A stream that ends partway through the header fails here instead of leaving a partly
        // filled buffer.
        if (cnt < len)
            throw new IOException(resources.msg("attachments.dime.unexpectedeof"));
    }
    
    private void writePaddedBytes(OutputStream os, byte[] bytes) throws IOException
    {
        if (bytes == null || bytes.length == 0)
            return;

        os.write(bytes);
        int plen = (int)getPaddedLength(bytes.length);
        // Pads with zero bytes up to the next multiple of four, the same rounding that
        // readPaddedField skips on input.
        for (int i = bytes.length; i < plen; i++)
            os.write(0);
    }

    private long bytesToLong(byte[] buf, int off, int len)
    {
        long value = 0;
        
        for (int i = 0; i < len; i++)
        {
            // Big-endian accumulation, where masking with 0xff stops negative bytes from
            // sign-extending. For example, 0x01 0x02 gives 256 * 1 + 2 = 258.
            value = 256*value + (((long)buf[off+i])&0xffL);
        }
        
        return value;
    }

    private void longToBytes(long value, byte[] buf, int off, int len)
    {
        // Fills from the last byte backwards, so the lowest byte lands at the highest index. Bits
        // beyond len bytes are dropped.
        for (int i = off+len; --i >= off; )
        {
            buf[i] = (byte)(value & 0xffL);            
            value /= 256;
        }
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DIMEHeader)) return false;

        final DIMEHeader dimeHeader = (DIMEHeader) o;

        // Comparing the fixed block covers the version, the flags, TYPE_T, every stored length and
        // the data length in one step.
        if (!Arrays.equals(fixedHeader, dimeHeader.fixedHeader)) return false;
        if (id != null ? !id.equals(dimeHeader.id) : dimeHeader.id != null) return false;
        if (!Arrays.equals(optionsData, dimeHeader.optionsData)) return false;
        if (type != null ? !type.equals(dimeHeader.type) : dimeHeader.type != null) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        // Only id and type are hashed. Headers that are equal under equals have equal id and type,
        // so their hashes also match.
        result = (id != null ? id.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(256);
        
        sb.append("DIMEHeader[")
            .append("version=").append(this.getVersion())
            .append(",flags=|").append(this.isMessageBegin()?"MB|":"").append(this.isMessageEnd()?"ME|":"").append(this.isChunkedFlag()?"CF|":"")
            .append(",TYPE_T=").append(this.getTypeT())
            .append(",TYPE=").append(this.getType())
            .append(",OPTIONS_LENGTH=").append(this.getOptionsLength())
            .append(",ID_LENGTH=").append(this.getIDLength())
            .append(",TYPE_LENGTH=").append(this.getTypeLength())
            .append(",ID='").append(this.getID()).append('\'')
            .append(",TYPE='").append(this.getType()).append('\'')
            .append(",DATA_LENGTH=").append(this.getDataLength())
            .append(']');
        
        return sb.toString();
    }

    private static Class dimeConstantsClass;

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
