/*
 * Assembles a java.net.URL from a scheme, an authority, path segments and optional parallel lists
 * of query keys and values. build() lets Uri.Builder encode each path segment, then appends the
 * query by hand. It encodes the values but not the keys, and returns null if the finished string
 * is not a valid URL.
 */
package com.image.tatecoles.pistachioview.Network;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class URLBuilder {

    public String scheme;
    public String authority;
    public List<String> path;
    /**
     * Only tested for null: any non-null value adds the '?', and its own text never appears in the
     * URL.
     */
    public String query = null;
    public List<String> queryKey = null;
    public List<String> queryValue = null;

    public URLBuilder(String scheme, String authority, List<String> path){
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
    }

    public URLBuilder(String scheme, String authority, List<String> path, String query, List<String> queryKey, List<String> queryValue){
        this.scheme = scheme;
        this.authority = authority;
        this.path = path;
        this.query = query;
        this.queryKey = queryKey;
        this.queryValue = queryValue;
    }

    public URL build() {
        Uri.Builder ub = new Uri.Builder();
        // The authority is host[:port] as written; authority() would encode the ':' before a port.
        ub.scheme(this.scheme).encodedAuthority(this.authority);
        for (String s : this.path) {
            ub.appendPath(s);
        }
        URL pathUrl = null;
        try {
            // On a MalformedURLException, pathUrl stays null and the toString call below throws
            // NullPointerException.
            pathUrl = new URL(ub.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Query parameters are appended to the path URL, each value percent-encoded.
        String str = pathUrl.toString();
        if(query != null) {
            str += "?";
        }

        if(queryKey != null) {
            boolean first = true;

            for (String s : queryKey) {

                if (first != true) {
                    str += "&";
                }

                // Each value is found through the first index of its key, so duplicate keys all
                // take the first one's value. Keys go in as written, while values are encoded, for
                // example a&b becomes a%26b.
                str += s + "=" + Uri.encode(queryValue.get(queryKey.indexOf(s)));
                first = false;
            }
        }

        try{
            // Uri.parse followed by toString gives back the same string; if new URL rejects it,
            // the exception is printed and null is returned.
            Uri fullUri = Uri.parse(str);
            return new URL(fullUri.toString());
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
