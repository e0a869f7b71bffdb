package com.torsarex.main;

/**
 * 画笔风格
 */
public enum PenStyle {
    /**
     * Passed unchanged to the signature UI through SignPadSDK.setPenStyle.
     */
    BRUSH,      //毛笔风格
    SIGN,       //签字笔风格
    FIXED,      //固定画笔风格
}
