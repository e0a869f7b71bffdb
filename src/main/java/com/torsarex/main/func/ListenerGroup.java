/*
 * Native structure of two function pointers and a string, in the order getFieldOrder gives; JNA
 * turns each Callback field into a pointer the DLL can call and userData into a C string pointer.
 */
package com.torsarex.main.func;

import com.sun.jna.Callback;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ListenerGroup extends Structure {

    public Callback touch_listener;
    public Callback button_listener;
    public String userData;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("touch_listener", "button_listener", "userData");
    }

    public static class ByReference extends ListenerGroup implements Structure.ByReference {}
    public static class ByValue extends ListenerGroup implements Structure.ByValue {}
}
