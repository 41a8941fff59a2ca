/*
 * Checks that GetVersionCode's main prints the version by pointing standard output at an in-memory
 * buffer and comparing the trimmed text.
 */
package air.IJANGLEDROIDMultiScreenFullAdsTUNERS;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The stream flushes on each write, so everything main prints is in the buffer before it
        // is read.
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // Restoring the console stream in finally keeps later tests printing normally even
            // when main throws.
            System.setOut(out);
        }
        assertEquals("1.0.8", printed.toString().trim());
    }
}
