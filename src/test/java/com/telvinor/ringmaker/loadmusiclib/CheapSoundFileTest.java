/*
 * Builds tiny MP3 and WAV files byte by byte, opens them with CheapSoundFile.create and cuts a
 * part with writeFile(out, startSeconds, endSeconds), which returns the part's length in ms. The
 * MP3 test checks that an ID3 tag is skipped and that frames are walked by their headers, padding
 * included. The WAV test checks that only the sample frames in range are copied.
 */
package com.telvinor.ringmaker.loadmusiclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class CheapSoundFileTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A zero-filled frame of the given length whose first four bytes are the header, big-endian.
     */
    private static byte[] frame(int header, int length) {
        byte[] frame = new byte[length];
        ByteBuffer.wrap(frame).putInt(header);
        return frame;
    }

    @Test
    public void mp3SkipsItsTagAndWalksFramesByTheirHeaders() throws IOException {
        // MPEG 1 layer III 128 kbit/s at 32000 Hz: 576 bytes, 577 padded; MPEG 2 64 kbit/s at
        // 16000 Hz: 288 bytes. Each lasts 36 ms. The tag's body looks like a frame header.
        byte[] plain = frame(0xFFFB9800, 576);
        byte[] padded = frame(0xFFFB9A00, 577);
        byte[] mpeg2 = frame(0xFFF38800, 288);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // An ID3v2 header whose four size bytes give a 4-byte body; that body is the copy of a
        // frame header written next, which the parser must skip.
        data.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4 });
        data.write(plain, 0, 4);
        data.write(plain);
        data.write(padded);
        data.write(mpeg2);
        File file = mFolder.newFile("a.mp3");
        Files.write(file.toPath(), data.toByteArray());
        CheapSoundFile sound = CheapSoundFile.create(file.getPath());
        File out = new File(mFolder.getRoot(), "out.mp3");

        assertEquals(108, sound.getDuration());
        // Frames start at 0, 36 and 72 ms, so from 30 to 100 ms the later two are taken: 2 × 36 =
        // 72 ms.
        assertEquals(72, sound.writeFile(out, 0.03, 0.1));
        byte[] written = Files.readAllBytes(out.toPath());
        assertArrayEquals(padded, Arrays.copyOf(written, 577));
        assertEquals(577 + 288, written.length);
    }

    @Test
    public void wavPartGetsTheFramesInRangeAndHeaderSizesThatFit() throws IOException {
        // 8000 Hz, 16-bit stereo, 1 s; each frame holds its index. An odd-sized chunk comes first.
        ByteBuffer b = ByteBuffer.allocate(12 + 24 + 12 + 8 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).put("LIST".getBytes()).putInt(3)
                .put(new byte[4]).put("data".getBytes()).putInt(32000);
        for (int i = 0; i < 16000; i++) {
            b.putShort((short) (i / 2));
        }
        File file = mFolder.newFile("a.wav");
        Files.write(file.toPath(), b.array());
        File out = new File(mFolder.getRoot(), "out.wav");

        // 0.25 to 0.75 s takes frames 2000 to 5999: 4000 frames × 4 bytes = 16000 bytes, lasting
        // 500 ms.
        assertEquals(500, CheapSoundFile.create(file.getPath()).writeFile(out, 0.25, 0.75));
        ByteBuffer w = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 16000, w.capacity());
        assertEquals(36 + 16000, w.getInt(4));
        assertEquals(2, w.getShort(22));
        assertEquals(16000, w.getInt(40));
        assertEquals(2000, w.getShort(44));
        assertEquals(5999, w.getShort(w.capacity() - 2));
    }
}
