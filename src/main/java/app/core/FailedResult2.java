/*
 * Result type whose only behavior is a toString that returns "Failed".
 */
package app.core;

public class FailedResult2 {

    @Override
    public String toString() {
        return "Failed";
    }
}
