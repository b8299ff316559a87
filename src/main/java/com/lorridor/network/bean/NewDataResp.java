package com.lorridor.network.bean;

/**
 * The unread counts of the message centre.
 */
public class NewDataResp {
}
