package com.zaldavan.sdk.cservice.constant;

/**
 * How the FAQ screen offers the submit button: NORMAL shows it at once, WEAK after the configured
 * delay.
 */
public enum SubmitEntryModelEnum {
    NORMAL, WEAK
}
