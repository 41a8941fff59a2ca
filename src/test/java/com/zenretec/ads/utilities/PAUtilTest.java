/*
 * Tests PAUtil's storage and time helpers. The timestamp from getTimestampInRFC339Format must be
 * parsed back by PAAdLocationInfo. Properties files, private data files and notes on external
 * storage must round-trip, and reading a property must close its input stream. Missing properties
 * or data files give null instead of throwing.
 */
package com.zenretec.ads.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.zenretec.ads.implementation.location.PAAdLocationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PAUtilTest {

    @Test
    public void aTimestampWrittenIsReadBackSoFreshLocationInfoIsValid() throws Exception {
        JSONObject location = new JSONObject("{\"city\": \"Portland\", \"latitude\": 45.5, \"longitude\": -122.6}");

        // A timestamp taken now lies within the 60000 validity window, while a fixed timestamp
        // from years earlier does not.
        assertTrue(new PAAdLocationInfo(location, PAUtil.getTimestampInRFC339Format(), 60000).isInfoValid());
        assertFalse(new PAAdLocationInfo(location, "2020-01-01T00:00:00.000+00:00", 60000).isInfoValid());
    }

    @Test
    public void propertiesDataFilesAndNotesRoundTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Properties properties = new Properties();
        properties.setProperty("app_id", "app-storage");

        PAUtil.writeProperties(context, "zenretec.properties", properties);
        assertEquals("app-storage", PAUtil.getProperty(context, "zenretec.properties", "app_id"));
        assertNull(PAUtil.getProperty(context, "missing.properties", "app_id"));

        PAUtil.writeData(context, "Landing-net", "{\"type\": \"html\"}");
        // readData returns the text with a line separator appended, so the expected value includes
        // one.
        assertEquals("{\"type\": \"html\"}" + System.lineSeparator(), PAUtil.readData(context, "Landing-net"));
        assertNull(PAUtil.readData(context, "Landing-missing"));

        PAUtil.generateNoteOnSD(context, "note.txt", "ad shown");
        // The note goes into a Notes folder under the external storage directory, and a Saved
        // toast confirms the write.
        File note = new File(new File(Environment.getExternalStorageDirectory(), "Notes"), "note.txt");
        assertEquals("ad shown", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingAPropertyClosesTheFile() throws Exception {
        // The properties file must exist first, so that openFileInput succeeds and a stream is
        // actually opened and closed.
        PAUtil.writeProperties(RuntimeEnvironment.getApplication(), "zenretec.properties", new Properties());
        boolean[] closed = {false};
        // Wraps the application context so every stream it opens records its close in the
        // one-element flag array the lambda-free check reads.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                return new FileInputStream(getFileStreamPath(name)) {
                    @Override
                    public void close() throws IOException {
                        closed[0] = true;
                        super.close();
                    }
                };
            }
        };

        PAUtil.getProperty(context, "zenretec.properties", "app_id");
        assertTrue(closed[0]);
    }
}
