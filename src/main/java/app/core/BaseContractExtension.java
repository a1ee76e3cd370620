/*
 * Marker interface that extends BaseContract and adds no members of its own.
 */
package app.core;

public interface BaseContractExtension extends BaseContract {
}
