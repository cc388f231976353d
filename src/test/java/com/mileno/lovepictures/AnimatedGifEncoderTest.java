/*
 * Checks AnimatedGifEncoder by decoding its output with the JDK's ImageIO GIF reader. Two frames
 * of random pixels must come back with their size and their exact colours, and the looping
 * extension must carry the repeat count. gifReader and assertColour are static so that the UI
 * tests can check saved GIFs with them.
 */
package com.mileno.lovepictures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesEncodeToALoopingGifOfTheirSizeAndColours() throws Exception {
        // Each of these six colours falls in a 3-3-2 cell of its own (for example 0xff2040ff goes
        // to cell 0x2b), so each cell's mean is that colour exactly and the decoded pixels can be
        // compared for equality.
        int[] colours = {0xffff0000, 0xff00c000, 0xff2040ff, 0xfff0f0f0, 0xff000000, 0xff808000};
        // A fixed seed gives the same pixels on every run.
        Random random = new Random(1);
        List<int[]> frames = new ArrayList<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // A count above 255 needs both bytes of the stored little-endian short.
        encoder.setRepeat(1000);
        encoder.start(bytes);
        // Random pixels of six colours: enough codes that the LZW table fills and starts over
        for (int f = 0; f < 2; f++) {
            int[] pixels = new int[200 * 150];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = colours[random.nextInt(colours.length)];
            }
            frames.add(pixels);
            encoder.addFrame(Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();

        ImageReader reader = gifReader(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(2, reader.getNumImages(true));
        for (int f = 0; f < 2; f++) {
            BufferedImage image = reader.read(f);
            assertEquals(200, image.getWidth());
            assertEquals(150, image.getHeight());
            // getRGB returns opaque ARGB ints, the same form as the input colours.
            assertArrayEquals(frames.get(f), image.getRGB(0, 0, 200, 150, null, 0, 200));
        }
        IIOMetadataNode looping = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0)
                .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("ApplicationExtension").item(0);
        assertEquals("NETSCAPE", looping.getAttribute("applicationID"));
        // The extension's data sub-block is 1 followed by the count, low byte first, so bytes 1
        // and 2 rebuild it.
        byte[] loop = (byte[]) looping.getUserObject();
        assertEquals(1000, (loop[1] & 0xff) | (loop[2] & 0xff) << 8);
    }

    /** A GIF reader on a file or stream of GIF bytes. */
    public static ImageReader gifReader(Object gif) throws IOException {
        // The first GIF reader ImageIO has registered.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        // ImageIO.createImageInputStream accepts both a File and an InputStream, which is why the
        // argument is an Object.
        reader.setInput(ImageIO.createImageInputStream(gif));
        return reader;
    }

    /** Colours within a few steps in each channel, as a 256-colour table keeps them. */
    public static void assertColour(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 8);
        }
    }
}
