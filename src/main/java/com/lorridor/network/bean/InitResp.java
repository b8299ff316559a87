package com.lorridor.network.bean;

/**
 * Answer of 530 (2/init/index): the app's start-up configuration.
 */
public class InitResp {
}
