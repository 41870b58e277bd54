/*
 * Checks that Tools.flush draws its queue by layer and then empties it, and checks Painter's text
 * reading and splitting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import engine.core.Painter;
import engine.core.Tools;

public class EngineTest {

    @Test
    public void flushDrawsLayersInOrderEqualLayersInCallOrderThenEmpties() throws Exception {
        Play.start();
        Image image = Image.createImage(4, 1);
        // The last argument is the layer. flush draws blue (layer 1) first, then the two layer-5
        // rectangles in call order, so green covers the left half of red: green, green, red, red.
        Painter.fillRect((byte) 1, 0, 0, 4, 1, true, 20, 0xFF0000, 5);
        Painter.fillRect((byte) 1, 0, 0, 4, 1, true, 20, 0x0000FF, 1);
        Painter.fillRect((byte) 1, 0, 0, 2, 1, true, 20, 0x00FF00, 5);
        Tools.flush(image.getGraphics());
        int[] pixels = new int[4];
        image.getRGB(pixels, 0, 4, 0, 0, 4, 1);
        int[] expected = {0xFF00FF00, 0xFF00FF00, 0xFFFF0000, 0xFFFF0000};
        assertArrayEquals(expected, pixels);
        // A new Graphics draws in black. After this fill, pixel 3 stays black only if the second
        // flush drew nothing.
        image.getGraphics().fillRect(0, 0, 4, 1);
        Tools.flush(image.getGraphics());
        image.getRGB(pixels, 0, 4, 0, 0, 4, 1);
        assertEquals("nothing left to draw", 0xFF000000, pixels[3]);
    }

    @Test
    public void splitAndReadTextOnFileBin() {
        String[] names = Painter.split(Painter.readText("file.bin", false), "\n");
        assertEquals(80, names.length);
        assertEquals("11.png", names[11]);
        // The empty piece between two separators is kept, but no piece follows the trailing
        // separator.
        assertArrayEquals(new String[]{"a", "", "b"}, Painter.split("a\n\nb\n", "\n"));
        assertNull(Painter.readText("missing.bin", false));
    }
}
