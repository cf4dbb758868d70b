package e.a.a.a.e.util;

/**
 * Holds whether assertions are disabled for this class.
 */
public class AssertionSwitch {
    public static final boolean assertionsOff = !AssertionSwitch.class.desiredAssertionStatus();
}
