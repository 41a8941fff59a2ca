/*
 * Tests how PAAdResponse.createCustomResponse turns an HTTP answer into a response for a given
 * task. For the init, ad, landing template and install tasks, a 500 gives error -1000 and no
 * answer gives -3000. A JSON body becomes a PAAdJsonResponse, other bodies give -2000, and a 204
 * to an ad request gives error 204. The two tracking tasks get a plain PAAdResponse even on 500.
 * Answers come from a stub connection that never opens a socket.
 */
package com.zenretec.ads.implementation.network;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PAAdResponseTest {

    /**
     * The four tasks whose status and body are checked; the tracking tasks are tested separately
     * because a failing status still gives them a plain response.
     */
    private static final int[] kStatusCheckedTasks = {PAAdServerAPIManager.kPAAdInitRequestTask, PAAdServerAPIManager.kPAAdRequestTask,
            PAAdServerAPIManager.kPAAdLandingTemplateTask, PAAdServerAPIManager.kPAInstallTrackingTask};

    /** An answer of the server; a negative status is no answer at all. */
    private static HttpURLConnection answer(int status, String body) throws IOException {
        // The URL is never opened: connect and disconnect do nothing, and the status and body come
        // straight from the arguments.
        return new HttpURLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public int getResponseCode() throws IOException {
                // A negative status throws as a lost connection would, which produces the -3000
                // case.
                if (status < 0) {
                    throw new IOException("no answer");
                }
                return status;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes());
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    /**
     * Casts without checking, so a case that does not yield an error fails with a
     * ClassCastException.
     */
    private static int errorCode(PAAdResponse response) {
        return ((PAAdResponseError) response).getErrorCode();
    }

    @Test
    public void statusCodesTurnIntoErrorsExceptForTracking() throws Exception {
        assertEquals(204, errorCode(PAAdResponse.createCustomResponse(answer(204, ""), PAAdServerAPIManager.kPAAdRequestTask)));
        for (int task : kStatusCheckedTasks) {
            assertEquals(-1000, errorCode(PAAdResponse.createCustomResponse(answer(500, "{}"), task)));
            assertEquals(-3000, errorCode(PAAdResponse.createCustomResponse(answer(-1, ""), task)));
        }
        assertEquals(PAAdResponse.class, PAAdResponse.createCustomResponse(answer(500, ""), PAAdServerAPIManager.kPAAdTrackImpressionTask).getClass());
        assertEquals(PAAdResponse.class, PAAdResponse.createCustomResponse(answer(500, ""), PAAdServerAPIManager.kPAAdTrackClickTask).getClass());
    }

    @Test
    public void jsonAnswersAreHandedOnAndOthersAreBadResponses() throws Exception {
        for (int task : kStatusCheckedTasks) {
            PAAdResponse response = PAAdResponse.createCustomResponse(answer(200, "{\"ad_network\": \"net\"}"), task);
            assertEquals("net", ((PAAdJsonResponse) response).getJsonValue().getString("ad_network"));
            assertEquals(-2000, errorCode(PAAdResponse.createCustomResponse(answer(200, "<html>busy</html>"), task)));
        }
    }
}
