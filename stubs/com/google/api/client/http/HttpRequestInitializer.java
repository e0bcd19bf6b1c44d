/*
 * Stand-in for com.google.api.client.http.HttpRequestInitializer (Google API client): what a Drive
 * client is built with; GoogleAccountCredential is one. See com.google.api.services.drive.Drive.
 */
package com.google.api.client.http;

public interface HttpRequestInitializer {
}
