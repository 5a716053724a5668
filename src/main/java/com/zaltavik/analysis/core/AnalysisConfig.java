package com.zaltavik.analysis.core;

/**
 * The analysis configuration: product id and token sent with each request.
 */
public class AnalysisConfig {

    public String pid;
    public String token;
}
