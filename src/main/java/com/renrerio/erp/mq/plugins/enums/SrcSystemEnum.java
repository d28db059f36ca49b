/*
 * Source systems. A constant's name prefixes cache keys for message bodies, and a null value means
 * this system.
 */
package com.renrerio.erp.mq.plugins.enums;

public enum SrcSystemEnum {
    JXC,
    YXY,
    PDA,
    YXY_YY,
    YXY_BJ,
    YXY_PORTAL,
    OTHER,
}
