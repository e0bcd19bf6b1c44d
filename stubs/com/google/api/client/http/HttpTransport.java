/*
 * Stand-in for com.google.api.client.http.HttpTransport (Google API client). The Drive stand-in
 * (com.google.api.services.drive.Drive) keeps its files in a local folder, so no request is ever
 * sent: a transport here only marks how the client was built.
 */
package com.google.api.client.http;

public class HttpTransport {
}
