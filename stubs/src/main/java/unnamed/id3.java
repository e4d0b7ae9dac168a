/*
 * Stand-in for unnamed.id3, the small ID3 tag reader that the 003_piranha desktop client
 * (cmcg.piranha.Piranha) uses to take the artist and album of an MP3 file. The original library is
 * served by no registry; this one reads the tags for real: an ID3v2 tag (versions 2.2 to 2.4) at
 * the start of the file, else an ID3v1 tag in its last 128 bytes.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The artist and album of an MP3 file; empty strings when the file has no tag. */
public class id3 {

    private String artist = "";
    private String album = "";

    public id3(String filename) throws IOException {
        RandomAccessFile in = new RandomAccessFile(new File(filename), "r");
        try {
            if (!readV2(in)) {
                readV1(in);
            }
        } finally {
            in.close();
        }
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    private boolean readV2(RandomAccessFile in) throws IOException {
        if (in.length() < 10) {
            return false;
        }
        byte[] header = new byte[10];
        in.seek(0);
        in.readFully(header);
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return false;
        }
        int version = header[3];
        int flags = header[5] & 0xff;
        int size = syncsafe(header, 6);
        if (version < 2 || version > 4 || size > in.length() - 10) {
            return false;
        }
        byte[] tag = new byte[size];
        in.readFully(tag);
        int pos = 0;
        if ((flags & 0x40) != 0 && version >= 3) {
            // extended header: its size counts itself in 2.4, not in 2.3
            pos = version == 4 ? syncsafe(tag, 0) : (int) be(tag, 0, 4) + 4;
        }
        int idLength = version == 2 ? 3 : 4;
        int headerLength = version == 2 ? 6 : 10;
        while (pos + headerLength <= size && tag[pos] != 0) {
            String id = new String(tag, pos, idLength, StandardCharsets.ISO_8859_1);
            int frameSize = version == 2 ? (int) be(tag, pos + 3, 3)
                          : version == 4 ? syncsafe(tag, pos + 4) : (int) be(tag, pos + 4, 4);
            int start = pos + headerLength;
            if (frameSize < 0 || start + frameSize > size) {
                break;
            }
            if (id.equals("TPE1") || id.equals("TP1")) {
                artist = text(tag, start, frameSize);
            } else if (id.equals("TALB") || id.equals("TAL")) {
                album = text(tag, start, frameSize);
            }
            pos = start + frameSize;
        }
        return true;
    }

    private void readV1(RandomAccessFile in) throws IOException {
        if (in.length() < 128) {
            return;
        }
        byte[] tag = new byte[128];
        in.seek(in.length() - 128);
        in.readFully(tag);
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return;
        }
        artist = field(tag, 33, 30);
        album = field(tag, 63, 30);
    }

    /** A text frame: an encoding byte, then the text, which may end in a null. */
    private static String text(byte[] b, int start, int length) {
        if (length < 1) {
            return "";
        }
        Charset charset;
        switch (b[start]) {
            case 1: charset = StandardCharsets.UTF_16; break;
            case 2: charset = StandardCharsets.UTF_16BE; break;
            case 3: charset = StandardCharsets.UTF_8; break;
            default: charset = StandardCharsets.ISO_8859_1;
        }
        String s = new String(b, start + 1, length - 1, charset);
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    /** A fixed-width ID3v1 field, padded with nulls or spaces. */
    private static String field(byte[] b, int start, int length) {
        int end = start;
        while (end < start + length && b[end] != 0) {
            end++;
        }
        return new String(b, start, end - start, StandardCharsets.ISO_8859_1).trim();
    }

    private static int syncsafe(byte[] b, int off) {
        return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
    }

    private static long be(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }
}
