/*
 * Defines four log levels, each carrying the lowercase label that toString returns and that
 * RemoteLogJob compares against.
 */
package e.a.a.a.e.log;

public enum LogLevel {
    DEBUG("debug"), VERBOSE("verbose"), WARN("warn"), ERROR("error");

    public final String label;

    LogLevel(String str) {
        this.label = str;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
