/*
 * Stand-in for com.google.api.client.json.gson.GsonFactory (google-http-client-gson); see
 * com.google.api.client.json.JsonFactory.
 */
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

public class GsonFactory extends JsonFactory {
}
