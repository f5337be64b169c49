/*
 * Wraps a VirtualCameraDetection.FrontCheck builder in a Kotlin DSL whose eleven Boolean
 * properties read and write the builder's flags directly. A caller never constructs Dsl itself:
 * the top-level frontCheck and copy functions get one through _create, let the lambda set or clear
 * flags, then call _build to produce the immutable message. All state lives in the wrapped
 * builder, so every property access and clear call acts on the same builder that _build finally
 * builds.
 */
package net.talriria.idface.dto.pb

public object FrontCheckKt {
  /**
   * ProtoDslMarker is a DslMarker, so inside a nested DSL lambda the outer Dsl's members cannot be
   * reached implicitly, which stops a flag from being set on the wrong message by accident.
   */
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck.Builder
  ) {
    public companion object {
      /**
       * PublishedApi lets the public inline builder functions call this internal factory, and
       * JvmSynthetic hides it from Java callers; with the constructor private, this is the only
       * way to obtain a Dsl.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
      internal fun _create(builder: net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck.Builder): Dsl = Dsl(builder)
    }

    /**
     * Produces the finished message from the builder's current state and is the last step of
     * frontCheck and copy, run after the caller's lambda has returned.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    internal fun _build(): net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck = _builder.build()

    /**
     * JvmName gives each accessor Java-style getter and setter names; reads and writes go straight
     * to the builder with no caching, so a value set here is seen at once by later reads in the
     * same lambda.
     */
    public var openConsole: kotlin.Boolean
      @JvmName("getOpenConsole")
      get() = _builder.getOpenConsole()
      @JvmName("setOpenConsole")
      set(value) {
        _builder.setOpenConsole(value)
      }
    /**
     * Resets the flag to its default of false; since these flags have no has function, an explicit
     * false and a cleared flag read the same.
     */
    public fun clearOpenConsole() {
      _builder.clearOpenConsole()
    }

    public var tooManyVideoElements: kotlin.Boolean
      @JvmName("getTooManyVideoElements")
      get() = _builder.getTooManyVideoElements()
      @JvmName("setTooManyVideoElements")
      set(value) {
        _builder.setTooManyVideoElements(value)
      }
    public fun clearTooManyVideoElements() {
      _builder.clearTooManyVideoElements()
    }

    public var listenerInconsistencies: kotlin.Boolean
      @JvmName("getListenerInconsistencies")
      get() = _builder.getListenerInconsistencies()
      @JvmName("setListenerInconsistencies")
      set(value) {
        _builder.setListenerInconsistencies(value)
      }
    public fun clearListenerInconsistencies() {
      _builder.clearListenerInconsistencies()
    }

    public var immutableStreamId: kotlin.Boolean
      @JvmName("getImmutableStreamId")
      get() = _builder.getImmutableStreamId()
      @JvmName("setImmutableStreamId")
      set(value) {
        _builder.setImmutableStreamId(value)
      }
    public fun clearImmutableStreamId() {
      _builder.clearImmutableStreamId()
    }

    public var overrideVideoSrc: kotlin.Boolean
      @JvmName("getOverrideVideoSrc")
      get() = _builder.getOverrideVideoSrc()
      @JvmName("setOverrideVideoSrc")
      set(value) {
        _builder.setOverrideVideoSrc(value)
      }
    public fun clearOverrideVideoSrc() {
      _builder.clearOverrideVideoSrc()
    }

    public var overrideToString: kotlin.Boolean
      @JvmName("getOverrideToString")
      get() = _builder.getOverrideToString()
      @JvmName("setOverrideToString")
      set(value) {
        _builder.setOverrideToString(value)
      }
    public fun clearOverrideToString() {
      _builder.clearOverrideToString()
    }

    public var rootedDevice: kotlin.Boolean
      @JvmName("getRootedDevice")
      get() = _builder.getRootedDevice()
      @JvmName("setRootedDevice")
      set(value) {
        _builder.setRootedDevice(value)
      }
    public fun clearRootedDevice() {
      _builder.clearRootedDevice()
    }

    public var overrideFunctionName: kotlin.Boolean
      @JvmName("getOverrideFunctionName")
      get() = _builder.getOverrideFunctionName()
      @JvmName("setOverrideFunctionName")
      set(value) {
        _builder.setOverrideFunctionName(value)
      }
    public fun clearOverrideFunctionName() {
      _builder.clearOverrideFunctionName()
    }

    public var notNativeFunction: kotlin.Boolean
      @JvmName("getNotNativeFunction")
      get() = _builder.getNotNativeFunction()
      @JvmName("setNotNativeFunction")
      set(value) {
        _builder.setNotNativeFunction(value)
      }
    public fun clearNotNativeFunction() {
      _builder.clearNotNativeFunction()
    }

    public var moduleIntegrity: kotlin.Boolean
      @JvmName("getModuleIntegrity")
      get() = _builder.getModuleIntegrity()
      @JvmName("setModuleIntegrity")
      set(value) {
        _builder.setModuleIntegrity(value)
      }
    public fun clearModuleIntegrity() {
      _builder.clearModuleIntegrity()
    }

    public var prototypeInconsistencies: kotlin.Boolean
      @JvmName("getPrototypeInconsistencies")
      get() = _builder.getPrototypeInconsistencies()
      @JvmName("setPrototypeInconsistencies")
      set(value) {
        _builder.setPrototypeInconsistencies(value)
      }
    public fun clearPrototypeInconsistencies() {
      _builder.clearPrototypeInconsistencies()
    }
  }
}
