/*
 * Holds a session name, empty by default, and its start time.
 */
package e.a.a.a.e.payload;

public class SessionInfo {
    public String name = "";
    public long startTime;
}
