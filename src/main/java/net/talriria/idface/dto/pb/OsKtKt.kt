/*
 * Builds a VirtualCameraDetection.Os from a lambda on a fresh builder, or copies an existing one
 * with changes.
 */
@file:kotlin.jvm.JvmName("OsKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a new [VirtualCameraDetection.Os] by applying [block] to a fresh builder.
 */
@kotlin.jvm.JvmName("_initializeos")
public inline fun os(block: net.talriria.idface.dto.pb.OsKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.Os =
  net.talriria.idface.dto.pb.OsKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.Os.newBuilder()).apply { block() }._build()
/**
 * Fields not assigned in the block, such as version when only name is set, keep the receiver's
 * values.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.Os.copy(block: net.talriria.idface.dto.pb.OsKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.Os =
  net.talriria.idface.dto.pb.OsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
