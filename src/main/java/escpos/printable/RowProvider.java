/*
 * Contract for types that build a list of rows from a SecretProvider.
 */
package escpos.printable;

import app.crypto.SecretProvider;

import java.util.List;

public interface RowProvider {
    List createRows(SecretProvider secretProvider);
}
