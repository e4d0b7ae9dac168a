package com.jalmedex.capeconnect.attachments.dime.transport;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Represents a DIME record header.
 */
public class DIMEHeader {
    /**
     * Read once at class load from the system property; later changes have no effect.
     */
    private static final boolean LOG_HEADER = Boolean.getBoolean("cc.dime.logheader");
    private static final I18NHelper resources = I18NHelper.getInstance(DIMEHeader.class);

    /**
     * Fixed 12-byte header. Byte 0 holds the version (top 5 bits) plus the MB, ME and CF flags
     * (bits 4, 2 and 1). The top nibble of byte 1 holds TYPE_T. Bytes 2-3, 4-5 and 6-7 hold the
     * OPTIONS, ID and TYPE lengths, and bytes 8-11 the DATA length, all big-endian.
     */
    private final byte[] fixedHeader = new byte[4*3];

    private byte[] optionsData;

    private String id;

    private String type;

    /**
     * Sink for discarded padding; padding is never more than 3 bytes.
     */
    private final byte[] paddingBuf = new byte[3];

    /**
     * Constructor used for reading.
     */
    public DIMEHeader(InputStream is) throws IOException {
        // OPTIONS, ID and TYPE follow the fixed header in this order, each padded to 4 bytes, so
        // they must be read in this order.
        fixedFillBuf(is, fixedHeader, 0, fixedHeader.length);

        // Read the padded OPTIONS, ID and TYPE from the stream

        int optionsLen = getOptionsLength();
        if (optionsLen > 0) {
            optionsData = readPaddedField(is, optionsLen);
        }

        int idLen = getIDLength();
        if (idLen > 0) {
            byte[] idBytes = readPaddedField(is, idLen);
            id = new String(idBytes, "US-ASCII");
        }

        int typeLen = getTypeLength();
        if (typeLen > 0) {
            byte[] typeBytes = readPaddedField(is, typeLen);
            type = new String(typeBytes, "US-ASCII");
        }

        if (LOG_HEADER) {
            System.out.println("\nREAD DIME HEADER:\n" +
                StringUtils.formatString(toString()));
        }
    }

    /**
     * Constructor used for writing.
     */
    public DIMEHeader(int version,
                      boolean messageBegin, boolean messageEnd, boolean chunkedFlag,
                      int typeT, byte[] optionsData, String id, String type,
                      long dataLength) {
        setVersion(version);
        setMessageBegin(messageBegin);
        setMessageEnd(messageEnd);
        setChunkedFlag(chunkedFlag);
        setTypeT(typeT);
        // Each setter also stores the field's byte length in the fixed header, so the lengths
        // always match what writeTo emits.
        setOptionsData(optionsData);
        setID(id);
        setType(type);
        setDataLength(dataLength);
    }

    /**
     * Writes out the header, followed by the padded OPTIONS, ID and TYPE.
     */
    public void writeTo(OutputStream os) throws IOException {
        if (LOG_HEADER) {
            System.out.println("\nWRITING DIME HEADER:\n" +
                StringUtils.formatString(toString()));
        }

        // Write out the fixed header
        os.write(fixedHeader);

        // Write out OPTIONS, ID and TYPE
        if (optionsData != null) {
            writePaddedBytes(os, optionsData);
        }
        if (id != null) {
            writePaddedBytes(os, id.getBytes());
        }
        if (type != null) {
            writePaddedBytes(os, type.getBytes());
        }
    }

    /**
     * Returns the length of the OPTIONS data.
     */
    public int getOptionsLength() {
        // Two unsigned bytes, so the value is always in the range 0 to 65535.
        return (int) bytesToLong(fixedHeader, 2, 2);
    }

    /**
     * Returns the OPTIONS data, or null if OPTIONS_LENGTH is zero. The returned
     * array must not be written to.
     */
    public byte[] getOptionsData() {
        return optionsData;
    }

    public void setOptionsData(byte[] optionsData) {
        this.optionsData = optionsData;
        // A null array stores a length of 0, and writeTo then writes nothing for OPTIONS.
        longToBytes(optionsData == null ? 0 : optionsData.length, fixedHeader, 2, 2);
    }

    /**
     * Returns the length of the ID.
     */
    public int getIDLength() {
        return (int) bytesToLong(fixedHeader, 4, 2);
    }

    /**
     * Returns the ID, or null if ID_LENGTH is zero.
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the ID.
     */
    public void setID(String id) {
        this.id = id;
        byte[] idBytes = (id == null) ? null : id.getBytes();
        longToBytes(idBytes == null ? 0 : idBytes.length, fixedHeader, 4, 2);
    }

    /**
     * Returns the length of the TYPE.
     */
    public int getTypeLength() {
        return (int) bytesToLong(fixedHeader, 6, 2);
    }

    /**
     * Returns the TYPE data, or null if TYPE_LENGTH is zero.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the TYPE data.
     */
    public void setType(String type) {
        this.type = type;
        byte[] typeBytes = (type == null) ? null : type.getBytes();
        longToBytes(typeBytes == null ? 0 : typeBytes.length, fixedHeader, 6, 2);
    }

    /**
     * Gets the TYPE_T data.
     */
    public int getTypeT() {
        // The mask drops the sign extension of the byte, so the result is 0 to 15.
        return (fixedHeader[1] >> 4) & 0xf;
    }

    /**
     * Sets the TYPE_T data.
     */
    public void setTypeT(int typeT) {
        fixedHeader[1] = (byte)((fixedHeader[1] & 0x0f) | (typeT << 4));
    }

    /**
     * Returns the length of the DATA.
     */
    public long getDataLength() {
        // Four unsigned bytes, returned as a long so values above 2^31-1 stay positive.
        return bytesToLong(fixedHeader, 8, 4);
    }

    /**
     * Sets the DATA length.
     */
    public void setDataLength(long dataLength) {
        longToBytes(dataLength, fixedHeader, 8, 4);
    }

    /**
     * Returns the version data.
     */
    public int getVersion() {
        // The mask drops the sign extension, giving 0 to 31.
        return (fixedHeader[0] >> 3) & 0x1f;
    }

    /**
     * Sets the version data. Must be 5 bits.
     */
    public void setVersion(int version) {
        fixedHeader[0] = (byte)((fixedHeader[0] & 0x07) | (version << 3));
    }

    /**
     * Returns the length value padded to the next multiple of 4.
     */
    public long getPaddedLength(long length) {
        long m = length % 4;
        // For example, 5 gives 8, 8 stays 8 and 0 stays 0.
        return length + ((4 - m) % 4);
    }

    /**
     * Returns true if this is the first record.
     */
    public boolean isMessageBegin() {
        return (fixedHeader[0] & 4) != 0;
    }

    /**
     * Sets whether this is the first record.
     */
    public void setMessageBegin(boolean messageBegin) {
        if (messageBegin) {
            fixedHeader[0] |= 4;
        } else {
            fixedHeader[0] &= ~4;
        }
    }

    /**
     * Returns true if this is the last record.
     */
    public boolean isMessageEnd() {
        return (fixedHeader[0] & 2) != 0;
    }

    /**
     * Sets whether this is the last record.
     */
    public void setMessageEnd(boolean messageEnd) {
        if (messageEnd) {
            fixedHeader[0] |= 2;
        } else {
            fixedHeader[0] &= ~2;
        }
    }

    /**
     * Returns true if this record is part of a chunked structure.
     */
    public boolean isChunkedFlag() {
        return (fixedHeader[0] & 1) != 0;
    }

    /**
     * Sets whether this record is part of a chunked structure.
     */
    public void setChunkedFlag(boolean chunkedFlag) {
        if (chunkedFlag) {
            fixedHeader[0] |= 1;
        } else {
            fixedHeader[0] &= ~1;
        }
    }

    /**
     * Reads a field followed by padding.
     */
    private byte[] readPaddedField(InputStream is, int len) throws IOException {
        int paddedLen = (int) getPaddedLength(len);
        byte[] b = new byte[len];

        fixedFillBuf(is, b, 0, len);
        // The padding is read and thrown away so the stream is left at the next field.
        fixedFillBuf(is, paddingBuf, 0, paddedLen - len);

        return b;
    }

    /**
     * A version of is.read(b, off, len) which will always return len bytes
     * unless an EOF is reached while reading.
     */
    private void fixedFillBuf(InputStream is, byte[] b, int off, int len) throws IOException {
        // A zero length reads nothing, which also covers fields with no padding.
        if (len <= 0) {
            return;
        }

        int total = 0;
        // A single read may return fewer bytes than asked for, so reading repeats until len bytes
        // are in.
        while (total < len) {
            int n = is.read(b, total + off, len - total);
            if (n == -1) {
                break;
            }

            total += n;
        }

        // If we reached EOF before reading all data then throw exception
        if (total < len) {
            throw new IOException(resources.msg("attachments.dime.unexpectedeof"));
        }
    }

    /**
     * Writes a field followed by padding.
     */
    private void writePaddedBytes(OutputStream os, byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return;
        }

        os.write(data);
        int paddedLen = (int) getPaddedLength(data.length);
        for (int i = data.length; i < paddedLen; i++) {
            os.write(0);
        }
    }

    private long bytesToLong(byte[] data, int off, int len) {
        long res = 0;
        for (int i = 0; i < len; i++) {
            // Big-endian unsigned, for example bytes 0x01 0x02 give 258.
            res = res * 256 + (data[off+i] & 0xff);
        }
        return res;
    }

    private void longToBytes(long num, byte[] data, int off, int len) {
        // Writes from the last byte backwards. Only the low len bytes are kept, for example 70000
        // in 2 bytes stores 4464.
        for (int i = off + len; --i >= off; ) {
            data[i] = (byte) (num & 0xff);
            num /= 256;
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DIMEHeader)) return false;

        final DIMEHeader dimeHeader = (DIMEHeader) o;

        // The fixed header already includes the three lengths and the DATA length, so those are
        // compared too.
        if (!Arrays.equals(fixedHeader, dimeHeader.fixedHeader)) return false;
        if (id != null ? !id.equals(dimeHeader.id) : dimeHeader.id != null) return false;
        if (!Arrays.equals(optionsData, dimeHeader.optionsData)) return false;
        if (type != null ? !type.equals(dimeHeader.type) : dimeHeader.type != null) return false;

        return true;
    }

    /**
     * Uses only id and type, which equal headers share, so this stays consistent with equals.
     */
    public int hashCode() {
        int result;
        result = (id != null ? id.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(256);
        s.append("DIMEHeader[");
        s.append("version=").append(getVersion())
         .append(",flags=|")
         .append(isMessageBegin() ? "MB|" : "")
         .append(isMessageEnd() ? "ME|" : "")
         .append(isChunkedFlag() ? "CF|" : "")
         .append(",TYPE_T=").append(getTypeT())
         .append(",TYPE=").append(getType())
         .append(",OPTIONS_LENGTH=").append(getOptionsLength()) // TODO: log OPTIONS data
         .append(",ID_LENGTH=").append(getIDLength())
         .append(",TYPE_LENGTH=").append(getTypeLength())
         .append(",ID='").append(getID())
         .append("',DATA_LENGTH=").append(getDataLength())
         .append(']');
        return s.toString();
    }

}
