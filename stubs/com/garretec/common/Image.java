// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// An engine image is either a wrapper of a native one (from the native engine, which is not
// here) or, made by FromYUV, the luma of a camera frame held in Java, which the stand-in turns.
package com.garretec.common;

public class Image {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    private int width;
    private int height;
    private byte[] luma;

    public Image(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    private Image(int width, int height, byte[] luma) {
        this(0, false);
        this.width = width;
        this.height = height;
        this.luma = luma;
    }

    public static long getCPtr(Image obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /** The frame's Y plane packed row by row; U and V carry no shape the engine needs here. */
    public static Image FromYUV(byte[] yPlane, byte[] uPlane, byte[] vPlane, YUVDimensions dimensions) {
        byte[] luma = new byte[dimensions.width * dimensions.height];
        for (int y = 0; y < dimensions.height; y++) {
            for (int x = 0; x < dimensions.width; x++) {
                luma[y * dimensions.width + x] = yPlane[y * dimensions.yRowStride + x * dimensions.yPixelStride];
            }
        }
        return new Image(dimensions.width, dimensions.height, luma);
    }

    /** Turns the image clockwise by times quarter turns. */
    public void Rotate90(int times) {
        for (int turn = 0; turn < ((times % 4) + 4) % 4; turn++) {
            byte[] turned = new byte[luma.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = luma[y * width + x];
                }
            }
            luma = turned;
            int swap = width;
            width = height;
            height = swap;
        }
    }

    public Size GetSize() {
        return new Size(width, height);
    }
}
