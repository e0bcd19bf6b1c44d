package app.io;

/**
 * A byte sink that is written in slices and read back as one array.
 */
public interface ByteChannel {

    public void write(byte[] bytes, int offset, int length);

    public byte[] toByteArray();
}
