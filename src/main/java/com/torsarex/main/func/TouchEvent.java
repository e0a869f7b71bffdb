/*
 * Mirrors a native pen sample of three ints for JNA, laid out x, y, pressure as getFieldOrder
 * lists them; the nested subclasses pass it by pointer or by value.
 */
package com.torsarex.main.func;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class TouchEvent extends Structure {

    public int x; // x坐标
    public int y; // y坐标
    public int pressure; // 压力值，0为抬笔

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("x", "y", "pressure");
    }

    public static class ByReference extends TouchEvent implements Structure.ByReference {}
    public static class ByValue extends TouchEvent implements Structure.ByValue {}
}
