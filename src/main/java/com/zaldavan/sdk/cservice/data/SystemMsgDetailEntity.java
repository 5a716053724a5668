package com.zaldavan.sdk.cservice.data;

/** A system message with its text: {"id", "title", "content"}. */
public class SystemMsgDetailEntity extends SystemNoticeItem {
}
