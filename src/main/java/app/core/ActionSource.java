/*
 * Contract for a named handler that processes a Request2.
 */
package app.core;

public interface ActionSource {

    void handle(Request2 request);

    String getName();
}
