/*
 * Stand-in for com.google.api.client.json.JsonFactory (Google API client). The Drive stand-in
 * (com.google.api.services.drive.Drive) stores its metadata itself, so nothing is parsed here.
 */
package com.google.api.client.json;

public abstract class JsonFactory {
}
