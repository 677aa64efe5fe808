// Stand-in for the viewer's logger: writes each message to standard error.
package ji.logging;

public class jiLogger {

    public void log(String message) {
        System.err.println(message);
    }

    public void log(String message, Throwable cause) {
        System.err.println(message);
        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
