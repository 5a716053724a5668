package com.ms.sdk.remote;

public class ServiceEndpoints {
    /**
     * Base URL for the config request. OnlineConfigFetcher appends the package and version to it.
     */
    public static String getInitUrl(){
        return "https://service.adsdk.example/init/3";
    }

}
