/*
 * Declares a writer that serializes objects, longs and ints, each taking a PermissionChecker and
 * returning a ValueWriter.
 */
package serial;

import java.io.IOException;

/**
 * Abstraction over a minimal serialization format.
 */
public interface ValueWriter {
    ValueWriter writeObject(PermissionChecker ctx, Object obj) throws IOException;

    ValueWriter writeLong(PermissionChecker ctx, long value) throws IOException;

    ValueWriter writeInt(PermissionChecker ctx, int value) throws IOException;
}
