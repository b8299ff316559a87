package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * Answer of 520 (1/user/getCaptcha); the body is not read.
 */
public class GetCaptchaResp implements Serializable {
}
