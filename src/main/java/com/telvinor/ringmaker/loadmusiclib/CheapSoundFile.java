/*
 * Parses a whole mp3 or PCM wav file, held in memory, into frame or chunk positions, so a time
 * range can be cut by copying bytes instead of decoding audio. create picks the subclass by
 * extension and reads the file. The constructor does all the parsing; after that, getDuration and
 * writeFile only read the index it built and mData.
 */
package com.telvinor.ringmaker.loadmusiclib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads mp3 and wav files without decoding them, and writes the part between two times in the
 * same format.
 */
public abstract class CheapSoundFile {

    /**
     * The whole file; subclasses keep offsets into it, and writeFile copies slices of it.
     */
    protected final byte[] mData;

    protected CheapSoundFile(byte[] data) {
        mData = data;
    }

    /**
     * Lower case without the dot; create matches the same names case-insensitively.
     */
    public static String[] getSupportedExtensions() {
        return new String[] { "mp3", "wav" };
    }

    /**
     * Any other extension throws IOException before the file is read.
     */
    public static CheapSoundFile create(String fileName) throws IOException {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mp3")) {
            return new CheapMP3(readFile(fileName));
        } else if (name.endsWith(".wav")) {
            return new CheapWAV(readFile(fileName));
        }
        throw new IOException("Unsupported file " + fileName);
    }

    /** The length in ms. */
    public abstract int getDuration();

    /**
     * Writes the part from start to end, in seconds, and returns its length in ms.
     */
    public abstract int writeFile(File outFile, double start, double end) throws IOException;

    private static byte[] readFile(String fileName) throws IOException {
        File file = new File(fileName);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked for, so this loops until the array is full; a
            // negative count means the file ended early.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("Short read of " + fileName);
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static class CheapMP3 extends CheapSoundFile {
        // Layer III bitrates in kbit/s by index, for MPEG 1 and for MPEG 2 and 2.5.
        private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128,
                160, 192, 224, 256, 320 };
        private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96,
                112, 128, 144, 160 };
        private static final int[] SAMPLE_RATES_V1 = { 44100, 48000, 32000 };

        /**
         * mOffsets, mLengths and mTimes are parallel lists: index i describes the i-th frame
         * found.
         */
        private final ArrayList<Integer> mOffsets = new ArrayList<Integer>();
        private final ArrayList<Integer> mLengths = new ArrayList<Integer>();
        // Start of each frame, in seconds.
        private final ArrayList<Double> mTimes = new ArrayList<Double>();
        /**
         * A running sum of frame durations while parsing, and afterwards the total in seconds.
         */
        private double mDuration;

        CheapMP3(byte[] data) {
            super(data);
            int pos = 0;
            // With no tag, scanning starts at byte 0. A tag whose size bytes are all zero, as
            // MediaTestBase.mp3 writes, moves pos to 10.
            if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The tag size is four 7-bit bytes; a footer adds 10 more.
                pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14
                        | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
                if ((data[5] & 0x10) != 0) {
                    pos += 10;
                }
            }
            // Each pass either accepts a frame and jumps past it or moves one byte on, so bytes
            // between frames are skipped.
            while (pos + 4 <= data.length) {
                int header = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16
                        | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
                // version: 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5; layer 1 is layer III
                int version = (header >> 19) & 3;
                int layer = (header >> 17) & 3;
                int bitrateIndex = (header >> 12) & 15;
                int rateIndex = (header >> 10) & 3;
                if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1
                        || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    // Not a frame header: look for the next one.
                    pos++;
                    continue;
                }
                // MPEG 2 halves the MPEG 1 rate and MPEG 2.5 quarters it, e.g. index 2 gives
                // 32000, 16000 or 8000.
                int sampleRate = SAMPLE_RATES_V1[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
                int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
                int samples = version == 3 ? 1152 : 576;
                // Bytes per frame: samples/8 times bitrate over rate, plus the padding bit. For
                // example, 144 * 128000 / 32000 = 576, or 577 when padded.
                int length = samples / 8 * bitrate / sampleRate + ((header >> 9) & 1);
                // A frame cut off by the end of the data ends the scan and is not indexed.
                if (pos + length > data.length) {
                    break;
                }
                mOffsets.add(pos);
                mLengths.add(length);
                mTimes.add(mDuration);
                mDuration += (double) samples / sampleRate;
                pos += length;
            }
        }

        @Override
        public int getDuration() {
            return (int) Math.round(mDuration * 1000);
        }

        @Override
        public int writeFile(File outFile, double start, double end) throws IOException {
            // The part is the whole frames that start within the range.
            double length = 0;
            OutputStream out = new FileOutputStream(outFile);
            try {
                for (int i = 0; i < mTimes.size(); i++) {
                    double time = mTimes.get(i);
                    // Frames are kept whole: a frame is copied when its start lies in [start,
                    // end). So the clip can begin up to one frame after start and run up to one
                    // frame past end.
                    if (time >= start && time < end) {
                        out.write(mData, mOffsets.get(i), mLengths.get(i));
                        // A frame lasts until the next frame's start; the last frame runs to
                        // mDuration.
                        length += (i + 1 < mTimes.size() ? mTimes.get(i + 1) : mDuration) - time;
                    }
                }
            } finally {
                out.close();
            }
            // Rounded to ms. With 36 ms frames, start 1 and end 3 keep frames 28 to 83, i.e. 56
            // frames, giving 2016.
            return (int) Math.round(length * 1000);
        }
    }

    private static class CheapWAV extends CheapSoundFile {
        /**
         * 0 means the chunk was not found; a real offset is at least 20, because chunks start at
         * 12 and the offset points past the 8-byte chunk header.
         */
        private int mFmtOffset;
        private int mDataOffset;
        private int mDataSize;
        private final int mSampleRate;
        private final int mBlockAlign;

        CheapWAV(byte[] data) throws IOException {
            super(data);
            if (data.length < 12 || !chunkId(0).equals("RIFF") || !chunkId(8).equals("WAVE")) {
                throw new IOException("Not a RIFF WAVE file");
            }
            int pos = 12;
            // Walks the chunks by their 8-byte id and size header; a later chunk with the same id
            // replaces the earlier one.
            while (pos + 8 <= data.length) {
                int size = readInt(pos + 4, 4);
                if (chunkId(pos).equals("fmt ")) {
                    mFmtOffset = pos + 8;
                } else if (chunkId(pos).equals("data")) {
                    mDataOffset = pos + 8;
                    // Clamped to the bytes actually present when the declared size runs past the
                    // end of the file.
                    mDataSize = Math.min(size, data.length - mDataOffset);
                }
                // Chunks are padded to an even size.
                pos += 8 + size + (size & 1);
            }
            // Both chunks must have been found, and the format code at the start of fmt must be 1,
            // the PCM that the exception names.
            if (mFmtOffset == 0 || mDataOffset == 0 || readInt(mFmtOffset, 2) != 1) {
                throw new IOException("Not a PCM WAVE file");
            }
            mSampleRate = readInt(mFmtOffset + 4, 4);
            // Bytes per frame across all channels; this is 2 for the 16-bit mono files that
            // MediaTestBase.wav writes.
            mBlockAlign = readInt(mFmtOffset + 12, 2);
        }

        private String chunkId(int pos) throws IOException {
            return new String(mData, pos, 4, "US-ASCII");
        }

        /** Reads a little-endian number of 2 or 4 bytes. */
        private int readInt(int pos, int bytes) {
            // Builds the value from the last byte down, so bytes 40 1F give 0x1F40 = 8000.
            int value = 0;
            for (int i = bytes - 1; i >= 0; i--) {
                value = value << 8 | (mData[pos + i] & 0xff);
            }
            return value;
        }

        @Override
        public int getDuration() {
            // Whole frames times 1000 over the rate, computed in long so the product cannot
            // overflow; 40000 frames at 8000 Hz give 5000 ms.
            return (int) ((long) (mDataSize / mBlockAlign) * 1000 / mSampleRate);
        }

        @Override
        public int writeFile(File outFile, double start, double end) throws IOException {
            int frames = mDataSize / mBlockAlign;
            // Times become frame indexes, rounded and capped at the frame count. For example, 1 s
            // and 3 s at 8000 Hz give 8000 and 24000, so 32000 bytes are written at 2 bytes per
            // frame.
            int first = (int) Math.min(frames, Math.round(start * mSampleRate));
            int last = (int) Math.min(frames, Math.round(end * mSampleRate));
            int size = (last - first) * mBlockAlign;
            // A fresh 44-byte header: only the first 16 fmt bytes are copied, so any extra fmt
            // bytes and other chunks are not carried over.
            byte[] header = new byte[44];
            System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
            // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
            // plus the data.
            writeInt(header, 4, 36 + size);
            System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
            writeInt(header, 16, 16);
            System.arraycopy(mData, mFmtOffset, header, 20, 16);
            System.arraycopy("data".getBytes(), 0, header, 36, 4);
            writeInt(header, 40, size);
            OutputStream out = new FileOutputStream(outFile);
            try {
                out.write(header);
                out.write(mData, mDataOffset + first * mBlockAlign, size);
            } finally {
                out.close();
            }
            // Truncated to ms: 16000 frames at 8000 Hz give 2000.
            return (int) ((long) (last - first) * 1000 / mSampleRate);
        }

        private static void writeInt(byte[] buffer, int pos, int value) {
            for (int i = 0; i < 4; i++) {
                buffer[pos + i] = (byte) (value >> (8 * i));
            }
        }
    }
}
