// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// The native methods IdFaceDescription calls; the library (libjniidengine) is an empty stand-in
// (stubs/com/garretec/jniidengine.c) that defines none, so a call fails with UnsatisfiedLinkError.
package com.garretec.id;

import com.garretec.common.Image;
import com.garretec.common.Rectangle;

public class jniidengineJNI {
    public static final native void delete_IdFaceDescription(long jarg1);

    public static final native boolean IdFaceDescription_FaceDetected(long jarg1, IdFaceDescription jarg1_);

    public static final native float IdFaceDescription_GetFeature(long jarg1, IdFaceDescription jarg1_, int jarg2);

    public static final native int IdFaceDescription_GetFeatureVectorSize(long jarg1, IdFaceDescription jarg1_);

    public static final native long IdFaceDescription_GetMutableVisualizationImage(long jarg1, IdFaceDescription jarg1_);

    public static final native int IdFaceDescription_GetOrientation(long jarg1, IdFaceDescription jarg1_);

    public static final native long IdFaceDescription_GetRectangle(long jarg1, IdFaceDescription jarg1_);

    public static final native long IdFaceDescription_GetVisualizationImage(long jarg1, IdFaceDescription jarg1_);

    public static final native boolean IdFaceDescription_HasVisualizationImage(long jarg1, IdFaceDescription jarg1_);

    public static final native void IdFaceDescription_ResizeFeatureVector(long jarg1, IdFaceDescription jarg1_, int jarg2);

    public static final native void IdFaceDescription_SetFeature(long jarg1, IdFaceDescription jarg1_, int jarg2, float jarg3);

    public static final native void IdFaceDescription_SetOrientation(long jarg1, IdFaceDescription jarg1_, int jarg2);

    public static final native void IdFaceDescription_SetRectangle(long jarg1, IdFaceDescription jarg1_, long jarg2, Rectangle jarg2_);

    public static final native void IdFaceDescription_SetVisualizationImage(long jarg1, IdFaceDescription jarg1_, long jarg2, Image jarg2_);

    public static final native long IdFaceDescription_CreateEmpty();

    public static final native long IdFaceDescription_Clone(long jarg1, IdFaceDescription jarg1_);
}
