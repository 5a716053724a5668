package com.zaldavan.sdk.cservice.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Utils {
    /**
     * A shuffled copy, so each fallback starts at another server; null for null.
     */
    public static ArrayList<String> getShuffleList(Collection<String> items) {
        if (items == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(items);
        Collections.shuffle(list);
        return list;
    }
}
