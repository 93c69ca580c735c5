/*
 * Checks that OSSConfig uploads a local file and returns a URL that serves the same bytes. A temp
 * file with known content is uploaded after OSSConfig.init, the progress callback's total size is
 * captured, and the URL is fetched with plain java.net.
 */
package cn.lansavio.embc.reading.network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OSSConfigTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadedPhotoIsServedAtTheReturnedUrl() throws Exception {
        File photo = File.createTempFile("REC101", ".jpg");
        byte[] content = "a photo of a meter".getBytes("UTF-8");
        Files.write(photo.toPath(), content);
        // A one-element array lets the lambda store the last reported total size.
        final long[] reported = new long[1];
        OSSConfig.init(RuntimeEnvironment.getApplication());

        String url = OSSConfig.getInstance().uploadAndGetUrl("vs-yichaobao", "0011/2024-05-20/T2405A/" + photo.getName(),
                photo.getPath(), (request, currentSize, totalSize) -> reported[0] = totalSize);

        assertEquals(content.length, reported[0]);
        try (InputStream in = new URL(url).openStream()) {
            // One spare byte means a longer response would show up as a read count above the
            // content length.
            byte[] served = new byte[content.length + 1];
            int n = in.read(served);
            assertEquals(content.length, n);
            assertArrayEquals(content, java.util.Arrays.copyOf(served, n));
        }
    }
}
