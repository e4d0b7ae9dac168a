package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads the artist and album (what the piranha client asks for) of small MP3 files made here. */
class Id3Test {

    @TempDir
    File dir;

    /** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz): 417 bytes. */
    private static byte[] audioFrame() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        return frame;
    }

    private static void frame(ByteArrayOutputStream tag, String id, int encoding, byte[] text) {
        int size = text.length + 1;
        tag.write(id.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        tag.write(size >>> 24);
        tag.write(size >>> 16);
        tag.write(size >>> 8);
        tag.write(size);
        tag.write(0);
        tag.write(0);
        tag.write(encoding);
        tag.write(text, 0, text.length);
    }

    @Test
    void readsAnId3v23TagAtTheStart() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", 0, "Starless".getBytes(StandardCharsets.ISO_8859_1));
        frame(frames, "TPE1", 1, "King Crimson\0".getBytes(StandardCharsets.UTF_16));
        frame(frames, "TALB", 3, "Red".getBytes(StandardCharsets.UTF_8));
        byte[] body = frames.toByteArray();
        int size = body.length + 20; // padding after the frames
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[] { 'I', 'D', '3', 3, 0, 0,
                (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f), (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f) });
        mp3.write(body);
        mp3.write(new byte[20]);
        mp3.write(audioFrame());
        File f = new File(dir, "red.mp3");
        Files.write(f.toPath(), mp3.toByteArray());

        id3 tag = new id3(f.getPath());
        assertEquals("King Crimson", tag.getArtist());
        assertEquals("Red", tag.getAlbum());
    }

    @Test
    void readsAnId3v1TagAtTheEndAndGivesEmptyValuesWithoutATag() throws Exception {
        byte[] v1 = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, v1, 0, 3);
        System.arraycopy("Fragile".getBytes(), 0, v1, 3, 7);
        System.arraycopy("Yes".getBytes(), 0, v1, 33, 3);
        System.arraycopy("Fragile                       ".getBytes(), 0, v1, 63, 30);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(audioFrame());
        mp3.write(v1);
        File tagged = new File(dir, "fragile.mp3");
        Files.write(tagged.toPath(), mp3.toByteArray());
        File untagged = new File(dir, "plain.mp3");
        Files.write(untagged.toPath(), audioFrame());

        id3 tag = new id3(tagged.getPath());
        assertEquals("Yes", tag.getArtist());
        assertEquals("Fragile", tag.getAlbum());
        id3 none = new id3(untagged.getPath());
        assertEquals("", none.getArtist());
        assertEquals("", none.getAlbum());
    }
}
