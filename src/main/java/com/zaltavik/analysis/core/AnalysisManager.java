package com.zaltavik.analysis.core;

/**
 * Holds the analysis configuration; its fields are set by whoever configures the analysis.
 */
public class AnalysisManager {

    private static final AnalysisManager INSTANCE = new AnalysisManager();

    private final AnalysisConfig config = new AnalysisConfig();

    private AnalysisManager() {
    }

    public static AnalysisManager getInstance() {
        return INSTANCE;
    }

    public AnalysisConfig getConfig() {
        return config;
    }
}
