/*
 * Carries the verif string that checkSmsCode and checkOldPassword emit on success.
 */
package com.landaren.jike.domain.pay.data;

/**
 * 验证旧密码返回的Entity
 */

public class Verif {

    public String verif;
}
