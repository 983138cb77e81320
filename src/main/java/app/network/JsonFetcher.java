/*
 * Contract for turning a fetched response body into a JSON array.
 */
package app.network;

import org.json.JSONArray;

public interface JsonFetcher {
    JSONArray fetchJson(String urlLine);
}
