/*
 * Declares one logging callback taking a tag, message, priority and extra objects.
 */
package logging;

public interface Logger {
    public void log(String tag, String msg, String priority, Object[] extra);
}
