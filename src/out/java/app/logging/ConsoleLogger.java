package app.logging;

import app.log.Logger;

/**
 * A Logger that writes prefixed messages to standard error. silent suppresses warnings but never
 * errors. forClass returns this same instance, so the silent setting applies to every class that
 * requests a logger.
 */
public class ConsoleLogger extends Logger {
    private boolean silent = false;

    @Override
    public void error(Object message) {
        System.err.print("Error: ");
        System.err.println(message);
    }

    @Override
    protected Logger forClass(Class clazz) {
        return this;
    }

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void warn(Object message) {
        if (!this.silent) {
            System.err.print("Warning:  ");
            System.err.println(message);
        }
    }

    @Override
    public void warnWithStack(Object message, Throwable throwable) {
        if (!this.silent) {
            System.err.print("Warning:  ");
            System.err.println(message);
            throwable.printStackTrace();
        }
    }
}
