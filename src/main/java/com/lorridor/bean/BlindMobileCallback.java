package com.lorridor.bean;

import java.io.Serializable;

/**
 * Answer of 548/549 (1/user/bindPhone, 1/user/confirmChangePhone): the bound account's name.
 */
public class BlindMobileCallback implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
