/*
 * Wraps a native face description held by the handle swigCPtr, and passes each accessor and
 * mutator call to jniidengineJNI along with that handle. Wrappers made by CreateEmpty or Clone own
 * their native object. They free it through delete, which finalize also calls. Once delete has
 * run, the handle is 0.
 */
package com.garretec.id;

import com.garretec.common.Image;
import com.garretec.common.Rectangle;

public class IdFaceDescription {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete will free the native object at cPtr or only drop the handle.
   */
  public IdFaceDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so a missing description is passed to native code as a zero handle.
   */
  public static long getCPtr(IdFaceDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the handle is zeroed afterwards, so a second
   * call, or finalize after an explicit delete, frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniidengineJNI.delete_IdFaceDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean FaceDetected() {
    return jniidengineJNI.IdFaceDescription_FaceDetected(swigCPtr, this);
  }

  public float GetFeature(int index) {
    return jniidengineJNI.IdFaceDescription_GetFeature(swigCPtr, this, index);
  }

  public int GetFeatureVectorSize() {
    return jniidengineJNI.IdFaceDescription_GetFeatureVectorSize(swigCPtr, this);
  }

  public Image GetMutableVisualizationImage() {
    // The Image is wrapped with ownership false, so it is not the one responsible for freeing this
    // native image.
    return new Image(jniidengineJNI.IdFaceDescription_GetMutableVisualizationImage(swigCPtr, this), false);
  }

  public IdFaceOrientation GetOrientation() {
    // Converts the native integer back to a constant; swigToEnum throws IllegalArgumentException
    // for a code it does not know.
    return IdFaceOrientation.swigToEnum(jniidengineJNI.IdFaceDescription_GetOrientation(swigCPtr, this));
  }

  public Rectangle GetRectangle() {
    return new Rectangle(jniidengineJNI.IdFaceDescription_GetRectangle(swigCPtr, this), false);
  }

  public Image GetVisualizationImage() {
    return new Image(jniidengineJNI.IdFaceDescription_GetVisualizationImage(swigCPtr, this), false);
  }

  public boolean HasVisualizationImage() {
    return jniidengineJNI.IdFaceDescription_HasVisualizationImage(swigCPtr, this);
  }

  public void ResizeFeatureVector(int new_size) {
    jniidengineJNI.IdFaceDescription_ResizeFeatureVector(swigCPtr, this, new_size);
  }

  public void SetFeature(int index, float feature) {
    jniidengineJNI.IdFaceDescription_SetFeature(swigCPtr, this, index, feature);
  }

  public void SetOrientation(IdFaceOrientation orientation) {
    jniidengineJNI.IdFaceDescription_SetOrientation(swigCPtr, this, orientation.swigValue());
  }

  public void SetRectangle(Rectangle rectangle) {
    jniidengineJNI.IdFaceDescription_SetRectangle(swigCPtr, this, Rectangle.getCPtr(rectangle), rectangle);
  }

  public void SetVisualizationImage(Image image) {
    jniidengineJNI.IdFaceDescription_SetVisualizationImage(swigCPtr, this, Image.getCPtr(image), image);
  }

  public static IdFaceDescription CreateEmpty() {
    long cPtr = jniidengineJNI.IdFaceDescription_CreateEmpty();
    // A zero handle from native code becomes null; otherwise the wrapper owns the object and
    // should be deleted or left to finalize.
    return (cPtr == 0) ? null : new IdFaceDescription(cPtr, true);
  }

  public IdFaceDescription Clone() {
    long cPtr = jniidengineJNI.IdFaceDescription_Clone(swigCPtr, this);
    // The copy gets its own owning wrapper, with the same null-on-zero rule as CreateEmpty.
    return (cPtr == 0) ? null : new IdFaceDescription(cPtr, true);
  }

}
