/*
 * Lists the five login kinds as enum constants, TOURIST through MOBILE.
 */
package com.pritatia.game.sdk;

public enum LoginType {
    TOURIST,
    SDK,
    WEIXIN,
    QQ,
    MOBILE
}
