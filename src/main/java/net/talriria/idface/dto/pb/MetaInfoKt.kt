/*
 * Exposes a VirtualCameraDetection.MetaInfo builder as a Kotlin DSL mixing four nested message
 * fields, Int and String scalars, and one repeated String field. Message fields come with has
 * functions because they track whether they were set; the repeated field is reached through a
 * DslList view whose extension functions, typed by CamerasOnDeviceProxy, forward each change to
 * the builder. The metaInfo and copy functions create the Dsl via _create, run the lambda and
 * finish with _build, so all reads and writes share that one builder.
 */
package net.talriria.idface.dto.pb

public object MetaInfoKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      internal fun _create(builder: net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo = _builder.build()

    /**
     * Reading an unset message field returns the type's default instance rather than null, so use
     * hasBrowser here, or browserOrNull outside the DSL, to tell an unset field from an empty one.
     */
    public var browser: net.talriria.idface.dto.pb.VirtualCameraDetection.Browser
      @JvmName("getBrowser")
      get() = _builder.getBrowser()
      @JvmName("setBrowser")
      set(value) {
        _builder.setBrowser(value)
      }
    public fun clearBrowser() {
      _builder.clearBrowser()
    }
    /**
     * @return Whether the browser field is set.
     */
    public fun hasBrowser(): kotlin.Boolean {
      return _builder.hasBrowser()
    }

    public var platform: net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo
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
     * @return Whether the platform field is set.
     */
    public fun hasPlatform(): kotlin.Boolean {
      return _builder.hasPlatform()
    }

    public var os: net.talriria.idface.dto.pb.VirtualCameraDetection.Os
      @JvmName("getOs")
      get() = _builder.getOs()
      @JvmName("setOs")
      set(value) {
        _builder.setOs(value)
      }
    public fun clearOs() {
      _builder.clearOs()
    }
    /**
     * @return Whether the os field is set.
     */
    public fun hasOs(): kotlin.Boolean {
      return _builder.hasOs()
    }

    public var engine: net.talriria.idface.dto.pb.VirtualCameraDetection.Engine
      @JvmName("getEngine")
      get() = _builder.getEngine()
      @JvmName("setEngine")
      set(value) {
        _builder.setEngine(value)
      }
    public fun clearEngine() {
      _builder.clearEngine()
    }
    /**
     * @return Whether the engine field is set.
     */
    public fun hasEngine(): kotlin.Boolean {
      return _builder.hasEngine()
    }

    /**
     * Clearing width, height or initializationTime gives back 0, the same value an explicit 0
     * reads as, since these Int fields have no has function.
     */
    public var width: kotlin.Int
      @JvmName("getWidth")
      get() = _builder.getWidth()
      @JvmName("setWidth")
      set(value) {
        _builder.setWidth(value)
      }
    public fun clearWidth() {
      _builder.clearWidth()
    }

    public var height: kotlin.Int
      @JvmName("getHeight")
      get() = _builder.getHeight()
      @JvmName("setHeight")
      set(value) {
        _builder.setHeight(value)
      }
    public fun clearHeight() {
      _builder.clearHeight()
    }

    public var usedCamera: kotlin.String
      @JvmName("getUsedCamera")
      get() = _builder.getUsedCamera()
      @JvmName("setUsedCamera")
      set(value) {
        _builder.setUsedCamera(value)
      }
    public fun clearUsedCamera() {
      _builder.clearUsedCamera()
    }

    /**
     * View of the repeated cameras-on-device entries of the builder.
     */
    public val camerasOnDevice: com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>
      /**
       * Each read wraps the builder's current list, so the DslList is only a read-only view and
       * every change must go through the add, plusAssign, set and clear extensions below.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(_builder.getCamerasOnDeviceList())
    /**
     * @param value The camerasOnDevice to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addCamerasOnDevice")
    public fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.add(value: kotlin.String) {
      // Appends one entry at the end; duplicates are kept, so adding the same camera name twice
      // gives a list holding two equal strings.
      _builder.addCamerasOnDevice(value)
    }
    /**
     * @param value The camerasOnDevice to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignCamerasOnDevice")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.plusAssign(value: kotlin.String) {
      // Inline and marked NOTHING_TO_INLINE so that camerasOnDevice += name becomes a direct add
      // call; the Iterable overload below handles adding a whole collection the same way.
      add(value)
    }/**
     * @param values The camerasOnDevice to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllCamerasOnDevice")
    public fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.addAll(values: kotlin.collections.Iterable<kotlin.String>) {
      // Appends the values in their iteration order; an empty Iterable leaves the list unchanged.
      _builder.addAllCamerasOnDevice(values)
    }
    /**
     * @param values The camerasOnDevice to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllCamerasOnDevice")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.plusAssign(values: kotlin.collections.Iterable<kotlin.String>) {
      addAll(values)
    }/**
     * @param index The index to set the value at.
     * @param value The camerasOnDevice to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setCamerasOnDevice")
    public operator fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.set(index: kotlin.Int, value: kotlin.String) {
      // Replaces an existing entry and cannot grow the list; with two entries, index 1 is the last
      // valid one and index 2 throws IndexOutOfBoundsException.
      _builder.setCamerasOnDevice(index, value)
    }
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearCamerasOnDevice")
    public fun com.google.protobuf.kotlin.DslList<kotlin.String, CamerasOnDeviceProxy>.clear() {
      _builder.clearCamerasOnDevice()
    }


    public var initializationTime: kotlin.Int
      @JvmName("getInitializationTime")
      get() = _builder.getInitializationTime()
      @JvmName("setInitializationTime")
      set(value) {
        _builder.setInitializationTime(value)
      }
    public fun clearInitializationTime() {
      _builder.clearInitializationTime()
    }
    /**
     * Serves only as a type argument that ties the extension functions to this field's DslList, so
     * they cannot be applied to another list of strings; the private constructor keeps it from
     * being instantiated.
     */
    public class CamerasOnDeviceProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
  }
}
