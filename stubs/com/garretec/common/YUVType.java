// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
package com.garretec.common;

public final class YUVType {
    public static final YUVType YUVTYPE_420_888 = new YUVType("YUVTYPE_420_888", 0);

    private final String swigName;
    private final int swigValue;

    private YUVType(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
    }

    public int swigValue() {
        return swigValue;
    }

    @Override
    public String toString() {
        return swigName;
    }
}
