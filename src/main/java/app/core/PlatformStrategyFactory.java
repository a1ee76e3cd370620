/*
 * Returns LegacyStrategy when PlatformInfo.sdkInt is known and below 34, and ModernStrategy
 * otherwise, including when it is null.
 */
package app.core;

public class PlatformStrategyFactory extends StrategyFactory {
    @Override
    public final Strategy createStrategy() {
        Integer androidApiLevel = PlatformInfo.sdkInt;
        if (androidApiLevel != null && androidApiLevel < 34) {
            return new LegacyStrategy();
        }
        return new ModernStrategy();
    }
}
