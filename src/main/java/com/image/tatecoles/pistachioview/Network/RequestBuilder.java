/*
 * Builds URLRequest objects for the server's REST endpoints, taking the scheme and host from
 * string resources. Every request goes through baseRequest, which asks for JSON and adds a Bearer
 * token when one is stored under access_token in default shared preferences. POST requests also
 * carry a JSON body zipped from parallel key and value lists. Each public method appends its path
 * segments to the shared list field, which is never cleared, so an instance builds the intended
 * path only on its first call. For example, loginRequest followed by getCustomersRequest on one
 * instance yields oauth/token/api/customers.
 */
package com.image.tatecoles.pistachioview.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.MapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RequestBuilder {

    /**
     * Path segments for the URL being built; every public method appends to this list and nothing
     * clears it.
     */
    ArrayList<String> list = new ArrayList<>();
    Context context;
    String host, scheme;

    public RequestBuilder(Context context) {
        this.context = context;

        scheme = context.getString(R.string.scheme);
        host = context.getString(R.string.endpoint);
    }

    URLRequest baseRequest(URL url) {
        URLRequest request = new URLRequest(url);
        request.setHeader("Accept", "application/json");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String accessToken = preferences.getString("access_token", "");
        // With no stored token, the request carries only the Accept header.
        if (accessToken != null && !accessToken.isEmpty()) {
            request.setHeader("Authorization", "Bearer " + accessToken);
        }
        return request;
    }

    /**
     * The map goes through JSONObject, so long and Boolean values become JSON numbers and
     * booleans; the body is sent as UTF-8 bytes.
     */
    URLRequest basePostRequest(URL url, HashMap<String, Object> body) {
        URLRequest request = baseRequest(url);
        request.setHeader("Content-Type", "application/json");
        request.httpMethod = "POST";
        try {
            JSONObject jsonBody = new JSONObject(body);
            request.httpBody = jsonBody.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    URLRequest baseGetRequest(URL url) {
        URLRequest request = baseRequest(url);
        request.httpMethod = "GET";
        return request;
    }

    /**
     * Password-grant token request: posts the email as username, together with the password and
     * fixed grant fields, to oauth/token.
     */
    public URLRequest loginRequest(String email, String password) {
        list.add("oauth");
        list.add("token");

        return basePostRequest(new URLBuilder(scheme, host, list).build(),
                MapUtils.hashMapZip(
                        Arrays.asList("grant_type", "client_id", "client_secret", "username", "password", "scope"),
                        Arrays.asList("password", "1", "YOUR_CLIENT_SECRET", email, password, "*")));
    }

    public URLRequest getCustomersRequest() {
        list.add("api");
        list.add("customers");

        return baseGetRequest(new URLBuilder(scheme, host, list).build());
    }

    public URLRequest getCustomersRequest(int page) {
        list.add("api");
        list.add("customers");

        ArrayList<String> queryKey = new ArrayList<>();
        ArrayList<String> queryValue = new ArrayList<>();

        queryKey.add("page");
        queryValue.add(String.valueOf(page));

        return baseGetRequest(new URLBuilder(scheme, host, list, "", queryKey, queryValue).build());
    }

    /**
     * URLBuilder percent-encodes the search value, so "a b" is sent as search=a%20b.
     */
    public URLRequest searchCustomersRequest(String search) {
        list.add("api");
        list.add("customers");

        ArrayList<String> queryKey = new ArrayList<>();
        ArrayList<String> queryValue = new ArrayList<>();

        queryKey.add("search");
        queryValue.add(search);

        return baseGetRequest(new URLBuilder(scheme, host, list, "", queryKey, queryValue).build());
    }

    /**
     * customerId becomes a single path segment, which Uri.Builder percent-encodes.
     */
    public URLRequest getLeadsRequest(String customerId) {
        list.add("api");
        list.add("customers");
        list.add(customerId);
        list.add("leads");

        return baseGetRequest(new URLBuilder(scheme, host, list).build());
    }

    public URLRequest createCustomerRequest(String firstName, String lastName, String email, String company) {
        list.add("api");
        list.add("customers");
        list.add("create");

        return basePostRequest(new URLBuilder(scheme, host, list).build(),
                MapUtils.hashMapZip(Arrays.asList("first_name", "last_name", "email", "company"),
                        Arrays.asList(firstName, lastName, email, company)));
    }

    /**
     * value is sent as a JSON number. String.valueOf leaves customerId unchanged, or turns null
     * into the text "null".
     */
    public URLRequest createLeadRequest(String title, String description, double value, String eventDate, String customerId) {
        list.add("api");
        list.add("customers");
        list.add(String.valueOf(customerId));
        list.add("leads");
        list.add("create");

        return basePostRequest(new URLBuilder(scheme, host, list).build(),
                MapUtils.hashMapZip(Arrays.asList("lead_title", "lead_description", "lead_value", "lead_event_date"),
                        Arrays.asList(title, description, value, eventDate)));
    }

    public URLRequest getEmailPreview() {
        list.add("api");
        list.add("leads");
        list.add("email-preview");

        return baseGetRequest(new URLBuilder(scheme, host, list).build());
    }

    /**
     * runtime and sendToCustomer become a JSON number and a JSON boolean under duration and
     * send_to_customer.
     */
    public URLRequest postVideoRequest(String videoPath, long runtime, Boolean sendToCustomer, String leadId) {
        list.add("api");
        list.add("leads");
        list.add(leadId);
        list.add("videos");

        return basePostRequest(new URLBuilder(scheme, host, list).build(),
                MapUtils.hashMapZip(Arrays.asList("path", "duration", "send_to_customer"),
                        Arrays.asList(videoPath, runtime, sendToCustomer)));
    }

    /**
     * Same request as the four-argument form with an added position field; the URL, segments, map
     * size, keys and values are logged at error level.
     */
    public URLRequest postVideoRequest(String videoPath, long runtime, Boolean sendToCustomer, String leadId, String position) {
        list.add("api");
        list.add("leads");
        list.add(leadId);
        list.add("videos");

        URL url = new URLBuilder(scheme, host, list).build();
        Log.e("url", url.toString());
        Log.e("list", list.toString());

        List<String> stringList = Arrays.asList("path", "duration", "send_to_customer", "position");
        List<Object> objectList = Arrays.asList(videoPath, runtime, sendToCustomer, position);

        HashMap hashMap = MapUtils.hashMapZip(stringList, objectList);
        Log.e("hashMap", hashMap.size()+"");
        Log.e("keys", stringList.toString());
        Log.e("values", objectList.toString());

        return basePostRequest(url, hashMap);
    }

    /**
     * The body is a single email field posted to api/reset.
     */
    public URLRequest postForgotRequest(String email) {
        list.add("api");
        list.add("reset");

        return basePostRequest(new URLBuilder(scheme, host, list).build(),
                MapUtils.hashMapZip(Arrays.asList("email"),
                        Arrays.asList(email)));
    }
}
