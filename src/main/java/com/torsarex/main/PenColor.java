package com.torsarex.main;

/**
 * 画笔颜色
 */
public enum PenColor {
    /**
     * Passed unchanged to the signature UI through SignPadSDK.setPenColor.
     */
    BLACK,  //黑色
    RED,    //红色
    GREEN,  //绿色
    BLUE,   //蓝色
    YELLOW  //黄色
}
