// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// A wrapper of a native rectangle (only handed around here).
package com.garretec.common;

public class Rectangle {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public Rectangle(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(Rectangle obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
}
