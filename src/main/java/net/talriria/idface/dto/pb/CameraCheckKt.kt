/*
 * Kotlin builder DSL for the CameraCheck message, driven by the inline cameraCheck and copy
 * functions: _create wraps a protobuf builder, the block reads or writes each field through
 * properties that forward directly to it, and _build returns the message. Getters of unset fields
 * return protobuf defaults, so the has functions are how frontCheck, metaInfo, rawPhoto and
 * rawPhotoInfo are told apart from values set to their default; rawPhotoInfoOrNull turns that test
 * into a nullable value.
 */
package net.talriria.idface.dto.pb

/**
 * ```
 * message CameraCheck
 * ```
 */
public object CameraCheckKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.Builder
  ) {
    /**
     * _create and _build are internal yet PublishedApi, so inline functions in other files can
     * call them once inlined into callers' code.
     */
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck = _builder.build()

    /**
     * Reading an unset timestamp yields the field's default, and clearTimestamp restores that
     * default.
     */
    public var timestamp: kotlin.Long
      @JvmName("getTimestamp")
      get() = _builder.getTimestamp()
      @JvmName("setTimestamp")
      set(value) {
        _builder.setTimestamp(value)
      }
    public fun clearTimestamp() {
      _builder.clearTimestamp()
    }

    public var platform: net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.Platform
      @JvmName("getPlatform")
      get() = _builder.getPlatform()
      @JvmName("setPlatform")
      set(value) {
        _builder.setPlatform(value)
      }
    public fun clearPlatform() {
      _builder.clearPlatform()
    }

    /**
     * An unset frontCheck reads as the default FrontCheck instance rather than null, so check
     * hasFrontCheck before trusting its contents.
     */
    public var frontCheck: net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck
      @JvmName("getFrontCheck")
      get() = _builder.getFrontCheck()
      @JvmName("setFrontCheck")
      set(value) {
        _builder.setFrontCheck(value)
      }
    public fun clearFrontCheck() {
      _builder.clearFrontCheck()
    }
    /**
     * @return Whether the frontCheck field is set.
     */
    public fun hasFrontCheck(): kotlin.Boolean {
      return _builder.hasFrontCheck()
    }

    public var landmarks: kotlin.String
      @JvmName("getLandmarks")
      get() = _builder.getLandmarks()
      @JvmName("setLandmarks")
      set(value) {
        _builder.setLandmarks(value)
      }
    public fun clearLandmarks() {
      _builder.clearLandmarks()
    }

    /**
     * Photo has no has function, so an unset photo cannot be told apart from one set to its
     * default value; the same holds for landmarks and controlPhoto.
     */
    public var photo: com.google.protobuf.ByteString
      @JvmName("getPhoto")
      get() = _builder.getPhoto()
      @JvmName("setPhoto")
      set(value) {
        _builder.setPhoto(value)
      }
    public fun clearPhoto() {
      _builder.clearPhoto()
    }

    public var controlPhoto: com.google.protobuf.ByteString
      @JvmName("getControlPhoto")
      get() = _builder.getControlPhoto()
      @JvmName("setControlPhoto")
      set(value) {
        _builder.setControlPhoto(value)
      }
    public fun clearControlPhoto() {
      _builder.clearControlPhoto()
    }

    public var metaInfo: net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo
      @JvmName("getMetaInfo")
      get() = _builder.getMetaInfo()
      @JvmName("setMetaInfo")
      set(value) {
        _builder.setMetaInfo(value)
      }
    public fun clearMetaInfo() {
      _builder.clearMetaInfo()
    }
    /**
     * @return Whether the metaInfo field is set.
     */
    public fun hasMetaInfo(): kotlin.Boolean {
      return _builder.hasMetaInfo()
    }

    public var usedTakePhotoMethod: net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.TakePhotoMethod
      @JvmName("getUsedTakePhotoMethod")
      get() = _builder.getUsedTakePhotoMethod()
      @JvmName("setUsedTakePhotoMethod")
      set(value) {
        _builder.setUsedTakePhotoMethod(value)
      }
    public fun clearUsedTakePhotoMethod() {
      _builder.clearUsedTakePhotoMethod()
    }

    /**
     * Unlike photo and controlPhoto, rawPhoto tracks presence, so hasRawPhoto is true after
     * setting even an empty ByteString and false after clearRawPhoto.
     */
    public var rawPhoto: com.google.protobuf.ByteString
      @JvmName("getRawPhoto")
      get() = _builder.getRawPhoto()
      @JvmName("setRawPhoto")
      set(value) {
        _builder.setRawPhoto(value)
      }
    public fun clearRawPhoto() {
      _builder.clearRawPhoto()
    }
    /**
     * @return Whether the rawPhoto field is set.
     */
    public fun hasRawPhoto(): kotlin.Boolean {
      return _builder.hasRawPhoto()
    }

    /**
     * Like frontCheck and metaInfo, an unset rawPhotoInfo reads as a default instance;
     * hasRawPhotoInfo or rawPhotoInfoOrNull tells the cases apart.
     */
    public var rawPhotoInfo: net.talriria.idface.dto.pb.VirtualCameraDetection.RawPhotoInfo
      @JvmName("getRawPhotoInfo")
      get() = _builder.getRawPhotoInfo()
      @JvmName("setRawPhotoInfo")
      set(value) {
        _builder.setRawPhotoInfo(value)
      }
    public fun clearRawPhotoInfo() {
      _builder.clearRawPhotoInfo()
    }
    /**
     * @return Whether the rawPhotoInfo field is set.
     */
    public fun hasRawPhotoInfo(): kotlin.Boolean {
      return _builder.hasRawPhotoInfo()
    }
    /**
     * The rawPhotoInfo of the given builder, or null when it is not set.
     */
    public val net.talriria.idface.dto.pb.CameraCheckKt.Dsl.rawPhotoInfoOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.RawPhotoInfo?
      get() = _builder.rawPhotoInfoOrNull
  }
}
