/*
 * Native structure of two ints, button then status, in getFieldOrder's order; the ByReference and
 * ByValue subclasses choose whether JNA passes it as a pointer or by value.
 */
package com.torsarex.main.func;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ButtonEvent extends Structure {

    public int button; // 按键
    public int status; // 按键状态

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("button", "status");
    }

    public static class ByReference extends ButtonEvent implements Structure.ByReference {}
    public static class ByValue extends ButtonEvent implements Structure.ByValue {}
}
