/*
 * Prepares ActionResults from Requests, optionally with an extras map, and can reset.
 */
package app.core;

import java.util.Map;

public interface RequestHandler {

    ActionResult prepare(Request request);

    ActionResult prepareWithExtras(Request data, Map extras);

    void reset();
}
