package com.image.tatecoles.pistachioview.Network;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/* This class is used to store all the information needed to create a
 * network request.  Once built, the URLRequest can be used as the input
 * to the Network argument to commence the request.
 */

public class URLRequest {

    /**
     * Defaults are GET, no body and no headers. The fields are package-private, so they are only
     * set from this package.
     */
    URL url;
    byte[] httpBody;
    Map<String, String> headers;
    String httpMethod;

    public URLRequest(URL url) {
        this.url = url;
        this.httpBody = null;
        this.headers = new HashMap<String, String>();
        this.httpMethod = "GET";
    }

    /**
     * Setting a key that is already present replaces its earlier value.
     */
    public void setHeader(String key, String value) {
        this.headers.put(key, value);
    }
}
