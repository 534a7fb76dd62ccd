/*
 * Stand-in for the VISA wrapper's exception (package miderio): thrown when a bench resource
 * cannot be found, opened, written or read.
 */
package miderio;

public class MideRioException extends Exception {
    public MideRioException(String message) {
        super(message);
    }

    public MideRioException(String message, Throwable cause) {
        super(message, cause);
    }
}
