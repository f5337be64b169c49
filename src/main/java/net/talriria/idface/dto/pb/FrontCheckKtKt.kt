/*
 * Builds an immutable VirtualCameraDetection.FrontCheck from a lambda, either from a fresh builder
 * where every flag starts false or, through copy, from an existing message's values.
 */
@file:kotlin.jvm.JvmName("FrontCheckKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a new [VirtualCameraDetection.FrontCheck] by applying [block] to a fresh builder.
 */
@kotlin.jvm.JvmName("_initializefrontCheck")
public inline fun frontCheck(block: net.talriria.idface.dto.pb.FrontCheckKt.Dsl.() -> kotlin.Unit):
    net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck =
  net.talriria.idface.dto.pb.FrontCheckKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck.newBuilder()).apply {
    block()
  }._build()
/**
 * For example, a message with rootedDevice true copied with openConsole = true yields both flags
 * true, while the original message keeps openConsole as it was.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck.copy(block: net.talriria.idface.dto.pb.FrontCheckKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck =
  net.talriria.idface.dto.pb.FrontCheckKt.Dsl._create(this.toBuilder()).apply { block() }._build()
