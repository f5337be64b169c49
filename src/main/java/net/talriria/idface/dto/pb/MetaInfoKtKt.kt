/*
 * Builds or copies an immutable VirtualCameraDetection.MetaInfo from a lambda on the MetaInfo DSL,
 * and adds nullable accessors for its four message fields that work on messages and builders alike
 * through MetaInfoOrBuilder.
 */
@file:kotlin.jvm.JvmName("MetaInfoKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a new [VirtualCameraDetection.MetaInfo] by applying [block] to a fresh builder.
 */
@kotlin.jvm.JvmName("_initializemetaInfo")
public inline fun metaInfo(block: net.talriria.idface.dto.pb.MetaInfoKt.Dsl.() -> kotlin.Unit):
    net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo =
  net.talriria.idface.dto.pb.MetaInfoKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo.newBuilder()).apply {
    block()
  }._build()
/**
 * Copying keeps the receiver's repeated list, so adding to camerasOnDevice in the block appends
 * after the entries already there.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo.copy(block: net.talriria.idface.dto.pb.MetaInfoKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo =
  net.talriria.idface.dto.pb.MetaInfoKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Returns null when the field is unset instead of the default Browser instance that getBrowser
 * would give; the platform, os and engine accessors below use the same has-then-get check.
 */
public val net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfoOrBuilder.browserOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.Browser?
  get() = if (hasBrowser()) getBrowser() else null

public val net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfoOrBuilder.platformOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo?
  get() = if (hasPlatform()) getPlatform() else null

public val net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfoOrBuilder.osOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.Os?
  get() = if (hasOs()) getOs() else null

public val net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfoOrBuilder.engineOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.Engine?
  get() = if (hasEngine()) getEngine() else null
