/*
 * Builds a VirtualCameraDetection.PlatformInfo from a lambda on a fresh builder, where vendor,
 * deviceModel and type start empty, or derives a changed copy of an existing message.
 */
@file:kotlin.jvm.JvmName("PlatformInfoKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a new [VirtualCameraDetection.PlatformInfo] by applying [block] to a fresh builder.
 */
@kotlin.jvm.JvmName("_initializeplatformInfo")
public inline fun platformInfo(block: net.talriria.idface.dto.pb.PlatformInfoKt.Dsl.() -> kotlin.Unit):
    net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo =
  net.talriria.idface.dto.pb.PlatformInfoKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo.newBuilder()).apply {
    block()
  }._build()
/**
 * toBuilder seeds the builder with the receiver's three strings, so the block only needs to assign
 * the ones that change.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo.copy(block: net.talriria.idface.dto.pb.PlatformInfoKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.PlatformInfo =
  net.talriria.idface.dto.pb.PlatformInfoKt.Dsl._create(this.toBuilder())
    .apply { block() }._build()
