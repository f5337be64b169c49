/*
 * Wraps a VirtualCameraDetection.PlatformInfo builder so that vendor, deviceModel and type can be
 * assigned inside the platformInfo and copy lambdas; all reads and writes hit the one wrapped
 * builder, which _build turns into the immutable message.
 */
package net.talriria.idface.dto.pb

public object PlatformInfoKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      internal fun _create(builder: net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo.Builder): Dsl = Dsl(builder)
    }

    /**
     * Called by platformInfo and copy after the caller's lambda; every property set in the lambda
     * is already on the builder by then, since the setters write through at once.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo = _builder.build()

    public var vendor: kotlin.String
      @JvmName("getVendor")
      get() = _builder.getVendor()
      @JvmName("setVendor")
      set(value) {
        _builder.setVendor(value)
      }
    public fun clearVendor() {
      _builder.clearVendor()
    }

    public var deviceModel: kotlin.String
      @JvmName("getDeviceModel")
      get() = _builder.getDeviceModel()
      @JvmName("setDeviceModel")
      set(value) {
        _builder.setDeviceModel(value)
      }
    public fun clearDeviceModel() {
      _builder.clearDeviceModel()
    }

    public var type: kotlin.String
      @JvmName("getType")
      get() = _builder.getType()
      @JvmName("setType")
      set(value) {
        _builder.setType(value)
      }
    public fun clearType() {
      _builder.clearType()
    }
  }
}
