/*
 * Wraps a VirtualCameraDetection.Os builder so the os and copy functions can set its three String
 * fields by assignment inside a lambda; _create gets the wrapper, the lambda edits the builder
 * through it, and _build makes the message.
 */
package net.talriria.idface.dto.pb

public object OsKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: net.talriria.idface.dto.pb.VirtualCameraDetection.Os.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      internal fun _create(builder: net.talriria.idface.dto.pb.VirtualCameraDetection.Os.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): net.talriria.idface.dto.pb.VirtualCameraDetection.Os = _builder.build()

    /**
     * Each getter reads the builder's current value, and each clear resets it to the empty
     * default, so after clearName the name reads as an empty string rather than null.
     */
    public var name: kotlin.String
      @JvmName("getName")
      get() = _builder.getName()
      @JvmName("setName")
      set(value) {
        _builder.setName(value)
      }
    public fun clearName() {
      _builder.clearName()
    }

    public var version: kotlin.String
      @JvmName("getVersion")
      get() = _builder.getVersion()
      @JvmName("setVersion")
      set(value) {
        _builder.setVersion(value)
      }
    public fun clearVersion() {
      _builder.clearVersion()
    }

    public var versionName: kotlin.String
      @JvmName("getVersionName")
      get() = _builder.getVersionName()
      @JvmName("setVersionName")
      set(value) {
        _builder.setVersionName(value)
      }
    public fun clearVersionName() {
      _builder.clearVersionName()
    }
  }
}
