package com.zenretec.ads.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenretec.ads.implementation.location.PAAdLocationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PAUtilTest {

    @Test
    public void aTimestampWrittenIsReadBackSoFreshLocationInfoIsValid() throws Exception {
        JSONObject location = new JSONObject("{\"city\": \"Portland\", \"latitude\": 45.5, \"longitude\": -122.6}");

        assertTrue(new PAAdLocationInfo(location, PAUtil.getTimestampInRFC339Format(), 60000).isInfoValid());
        assertFalse(new PAAdLocationInfo(location, "2020-01-01T00:00:00.000+00:00", 60000).isInfoValid());
    }
}
