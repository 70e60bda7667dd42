/*
 * Runs MD5OutputStream.main on a file of random bytes and requires its standard output to equal,
 * byte for byte, what the system md5sum tool prints for the same path. Standard output is swapped
 * for a buffer during the call and restored in finally, so a throw cannot leave later output
 * captured.
 */
package com.calsanix.tvplayerandroid.MyUtils.FastMD5;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MD5OutputStreamTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void MainPrintsTheSameLineAsMd5sum() throws Exception {
        // More than one 64 KB read, and not a multiple of the 64-byte block.
        byte[] data = new byte[150001];
        // The fixed seed 7 gives the same bytes on every run, so a mismatch can be reproduced.
        new Random(7).nextBytes(data);
        File file = folder.newFile("video.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MD5OutputStream.main(new String[]{file.getPath()});
        } finally {
            System.setOut(stdout);
        }

        Process md5sum = new ProcessBuilder("md5sum", file.getPath()).start();
        InputStream in = md5sum.getInputStream();
        String expected = new String(in.readAllBytes());
        md5sum.waitFor();
        // Both strings hold the whole line, digest and path, with its trailing newline, so the
        // check covers the format as well as the digest.
        assertEquals(expected, printed.toString());
    }
}
