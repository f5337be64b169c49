/*
 * Turns a lambda into an immutable VirtualCameraDetection.Engine by running it on the Engine DSL
 * wrapper of a fresh builder and then building it.
 */
@file:kotlin.jvm.JvmName("EngineKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a new [VirtualCameraDetection.Engine] by applying [block] to a fresh builder.
 */
@kotlin.jvm.JvmName("_initializeengine")
public inline fun engine(block: net.talriria.idface.dto.pb.EngineKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.Engine =
  net.talriria.idface.dto.pb.EngineKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.Engine.newBuilder()).apply {
    block()
  }._build()
/**
 * Seeds the builder from the receiver via toBuilder, so fields the block leaves alone keep their
 * values and a new message is returned while the receiver stays as it was.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.Engine.copy(block: net.talriria.idface.dto.pb.EngineKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.Engine =
  net.talriria.idface.dto.pb.EngineKt.Dsl._create(this.toBuilder()).apply { block() }._build()
