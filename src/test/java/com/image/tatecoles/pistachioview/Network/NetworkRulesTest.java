/*
 * Checks pieces the screens rely on, without opening any screen. These are CountdownUtils'
 * minutes-and-seconds text, the URL, method and JSON body each RequestBuilder call produces, and
 * MapUtils.hashMapZip on lists of unequal size. It also checks how Network reports an error reply.
 * body() reads request bodies back, and the error test turns the asynchronous callback into a
 * CompletableFuture it can wait on.
 */
package com.image.tatecoles.pistachioview.Network;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Utils.CountdownUtils;
import com.image.tatecoles.pistachioview.Utils.MapUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the jobs rest on: countdown text, request building, MapUtils and Network's errors. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest extends AppTestSupport {

    /**
     * Decodes the request's raw body bytes as UTF-8 and parses them as a JSON object, throwing if
     * the body is not JSON.
     */
    static JSONObject body(URLRequest request) throws Exception {
        return new JSONObject(new String(request.httpBody, StandardCharsets.UTF_8));
    }

    @Test
    public void countdownTextConvertsBothWays() {
        CountdownUtils countdown = new CountdownUtils();
        // "01:30" is 1 × 60 + 30 = 90 seconds. The other way, 89 seconds becomes "01:29" and 5
        // becomes "00:05", with both parts padded to two digits.
        assertEquals(90, countdown.getIntFromString("01:30"));
        assertEquals("01:29", countdown.getStringFromInt(89));
        assertEquals("00:05", countdown.getStringFromInt(5));
        assertEquals(600, countdown.getIntFromString(countdown.getStringFromInt(600)));
    }

    @Test
    public void requestsHaveThePathsQueriesAndBodiesTheServerReads() throws Exception {
        URLRequest login = new RequestBuilder(context).loginRequest("a@b.co", "pw");
        // Each request URL built here starts at localhost port 8765.
        assertEquals("http://localhost:8765/oauth/token", login.url.toString());
        assertEquals("POST", login.httpMethod);
        assertEquals("password", body(login).getString("grant_type"));
        assertEquals("a@b.co", body(login).getString("username"));
        assertEquals("pw", body(login).getString("password"));

        assertEquals("http://localhost:8765/api/customers?page=2", new RequestBuilder(context).getCustomersRequest(2).url.toString());
        assertEquals("http://localhost:8765/api/customers?search=ann", new RequestBuilder(context).searchCustomersRequest("ann").url.toString());
        // The search term is percent-encoded, a space as %20 and the ampersand as %26, so "kate &
        // co" cannot split the query.
        assertEquals("http://localhost:8765/api/customers?search=kate%20%26%20co", new RequestBuilder(context).searchCustomersRequest("kate & co").url.toString());
        assertEquals("http://localhost:8765/api/customers/42/leads", new RequestBuilder(context).getLeadsRequest("42").url.toString());

        URLRequest lead = new RequestBuilder(context).createLeadRequest("Roof", "New roof", 250.5, "2099-01-31", "42");
        assertEquals("http://localhost:8765/api/customers/42/leads/create", lead.url.toString());
        // A delta of 0 means lead_value must come back as exactly 250.5.
        assertEquals(250.5, body(lead).getDouble("lead_value"), 0);
        assertEquals("2099-01-31", body(lead).getString("lead_event_date"));

        // The lead id "7" goes into the path. The file path, duration 13, send flag and position
        // go into the body.
        URLRequest video = new RequestBuilder(context).postVideoRequest("lead/videos/x.mp4", 13, true, "7", "TOP_RIGHT");
        assertEquals("http://localhost:8765/api/leads/7/videos", video.url.toString());
        JSONObject videoBody = body(video);
        assertEquals("lead/videos/x.mp4", videoBody.getString("path"));
        assertEquals(13, videoBody.getLong("duration"));
        assertEquals(true, videoBody.getBoolean("send_to_customer"));
        assertEquals("TOP_RIGHT", videoBody.getString("position"));
    }

    @Test
    public void mapUtilsRefusesListsOfUnequalSize() {
        // Two keys against one value gives null rather than a partial map.
        assertNull(MapUtils.hashMapZip(Arrays.asList("a", "b"), Arrays.asList(1)));
    }

    @Test
    public void anErrorStatusHandsItsBodyToOnErrorAndRecordsTheCode() throws Exception {
        CompletableFuture<JSONObject> error = new CompletableFuture<>();
        new Network().makeJSONObjectRequest(new RequestBuilder(context).loginRequest(USER, "wrong"), new Network.NetworkResult<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A success fails the test through the future, so get() below throws instead of
                // returning.
                error.completeExceptionally(new AssertionError("succeeded"));
            }

            @Override
            public void onError(Exception e, JSONObject errorBody) {
                error.complete(errorBody);
            }
        });
        // get() waits at most 20 seconds. The body handed to onError carries the server's message.
        assertEquals("The user credentials were incorrect.", error.get(20, TimeUnit.SECONDS).getString("message"));
        // Wrong credentials record 401, where a lapsed account records 402.
        assertEquals(401, Network.responseCode);
    }
}
