/*
 * Caches the processor count the runtime reports once, when the class is loaded.
 */
package app.core;

public abstract class CpuUtils {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
}
