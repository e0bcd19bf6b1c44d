/*
 * Abstract holder whose subclasses supply a cipher, a signer and eight byte arrays. Each builder
 * runs once while the base instance's fields are initialized, and its result is kept for the life
 * of the instance.
 */
package app.crypto;

import bluetooth.BitmapEncoder;

import cipher.KeyCipher;

public abstract class SecretProvider {

    public abstract KeyCipher buildCipher();

    public abstract BitmapEncoder buildSigner();

    public abstract byte[] buildKeyA();

    public abstract byte[] buildKeyB();

    public abstract byte[] buildKeyC();

    public abstract byte[] buildKeyD();

    public abstract byte[] buildKeyE();

    public abstract byte[] buildKeyF();

    public abstract byte[] buildKeyG();

    public abstract byte[] buildKeyH();

    // Filled from the subclass builders, in declaration order, on construction
    private byte[] keyA = buildKeyA();

    public final byte[] getKeyG() {
        return keyG;
    }

    public final byte[] getKeyA() {
        return keyA;
    }

    public final byte[] getKeyB() {
        return keyB;
    }

    private byte[] keyB = buildKeyB();

    private byte[] keyC = buildKeyC();

    private byte[] keyD = buildKeyD();
    private byte[] keyE = buildKeyE();
    private byte[] keyF = buildKeyF();
    private byte[] keyG = buildKeyG();
    private byte[] keyH = buildKeyH();

    private BitmapEncoder signer = buildSigner();

    public final BitmapEncoder getSigner() {
        return signer;
    }

    private KeyCipher cipher = buildCipher();

    /**
     * All builders have already run when this body executes, because field initializers run first,
     * in textual order: keyA to keyH, then buildSigner, then buildCipher. They also run before any
     * subclass field initializer or constructor body, so a builder cannot rely on subclass state.
     */
    public SecretProvider() {
    }


}
