/*
 * Mirrors a native rectangle of four ints for JNA; getFieldOrder fixes their memory order, and the
 * nested subclasses pass it by pointer or by value.
 */
package com.torsarex.main.func;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Rect extends Structure {

    public int left;
    public int top;
    public int right;
    public int bottom;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("left", "top", "right", "bottom");
    }

    public static class ByReference extends Rect implements Structure.ByReference {}
    public static class ByValue extends Rect implements Structure.ByValue {}
}
