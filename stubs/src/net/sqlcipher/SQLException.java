// Stands in for SQLCipher for Android's net.sqlcipher.SQLException (a database error; unchecked).
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
