// Stand-in for ringdroid's CheapAMR sound file reader (not served by a registry): reads an
// AMR-NB file's frames, enough to tell how long it plays (50 frames a second).
package com.ringdroid.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CheapAMR {

    /** Speech bytes that follow the header byte of a frame, by frame type (AMR-NB). */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] MAGIC = "#!AMR\n".getBytes();

    private int numFrames;

    /** Counts the frames of the file; throws FileNotFoundException when it is missing. */
    public void ReadFile(File file) throws IOException {
        numFrames = 0;
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] head = new byte[MAGIC.length];
            int n = in.read(head);
            for (int i = 0; i < MAGIC.length; i++) {
                if (n < MAGIC.length || head[i] != MAGIC[i]) {
                    throw new IOException("not an AMR file: " + file);
                }
            }
            int toc;
            while ((toc = in.read()) >= 0) {
                int skip = FRAME_BYTES[(toc >> 3) & 0x0F];
                long skipped = 0;
                while (skipped < skip) {
                    long s = in.skip(skip - skipped);
                    if (s <= 0) {
                        return;
                    }
                    skipped += s;
                }
                numFrames++;
            }
        } finally {
            in.close();
        }
    }

    public int getNumFrames() {
        return numFrames;
    }
}
