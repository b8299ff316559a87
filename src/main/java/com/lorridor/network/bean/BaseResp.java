package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * An answer whose body the caller does not read.
 */
public class BaseResp implements Serializable {
}
