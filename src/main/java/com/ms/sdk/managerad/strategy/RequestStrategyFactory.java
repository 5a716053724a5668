package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.managerad.config.ConfigItem;

/**
 * Makes the request strategy a config asks for (ConfigItem.getStrategyType()).
 */
public class RequestStrategyFactory {

    public enum Type {
        Parallel
    }

    /**
     * Starts loading every ad of the config.
     */
    public static void initStrategy(ConfigItem config, Context context) {
        ParallelStrategy strategy = createStrategy(config);
        if (strategy != null) {
            strategy.loadAll();
        }
    }

    /**
     * Null for a null config or a type without a strategy.
     */
    public static ParallelStrategy createStrategy(ConfigItem config) {
        if (config != null && config.getStrategyType() == Type.Parallel) {
            return new ParallelStrategy(config);
        }
        return null;
    }
}
