/*
 * Stand-in for com.google.api.services.drive.DriveScopes (google-api-services-drive v3): the scope
 * names the program asks for. See com.google.api.services.drive.Drive.
 */
package com.google.api.services.drive;

public final class DriveScopes {
    public static final String DRIVE = "https://www.googleapis.com/auth/drive";
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";

    private DriveScopes() {
    }
}
