package com.pritatia.game.common.types;

/**
 * 公告
 */
public class Notice {
}
