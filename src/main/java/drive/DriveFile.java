package drive;

import com.google.api.client.util.DateTime;

/**
 * A Drive file as the backup lists show it: when it was made, its id, name and size in bytes.
 */
public record DriveFile(DateTime createdTime, String id, String name, long size) {
}
