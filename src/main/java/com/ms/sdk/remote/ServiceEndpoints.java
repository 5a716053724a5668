package com.ms.sdk.remote;

public class ServiceEndpoints {
    /**
     * Base URL for the config request. OnlineConfigFetcher appends the package and version to it.
     * The system property mssdk.init.url replaces it (a local config server).
     */
    public static String getInitUrl(){
        return System.getProperty("mssdk.init.url", "https://service.adsdk.example/init/3");
    }

}
