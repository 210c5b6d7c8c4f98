/*
 * Checked exception that carries a message and its underlying cause.
 */
package pl.com.galnolix.bizerbabs800.main;

public class MainException extends Exception {

    public MainException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
