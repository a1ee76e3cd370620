/*
 * Abstract base combining SupportOpenHelper and InsetsSource, adding no members.
 */
package app.core;

public abstract class BaseCallbacks implements SupportOpenHelper, InsetsSource {
}
