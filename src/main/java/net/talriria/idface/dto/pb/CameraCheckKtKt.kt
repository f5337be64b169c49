/*
 * Entry points for the CameraCheck DSL: cameraCheck starts from an empty builder, while copy
 * starts from toBuilder of an existing message, so fields the block leaves alone keep their
 * values; each runs the block on a Dsl before building. The OrNull properties work on messages and
 * builders alike through CameraCheckOrBuilder.
 */
@file:kotlin.jvm.JvmName("CameraCheckKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a `VirtualCameraDetection.CameraCheck` message with the given DSL block.
 */
@kotlin.jvm.JvmName("-initializecameraCheck")
public inline fun cameraCheck(block: net.talriria.idface.dto.pb.CameraCheckKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck =
  net.talriria.idface.dto.pb.CameraCheckKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.newBuilder()).apply { block() }._build()

/**
 * @see cameraCheck
 * @param block A lambda to modify the builder.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck.copy(
	block: net.talriria.idface.dto.pb.CameraCheckKt.Dsl.() -> kotlin.Unit
): net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck =
	net.talriria.idface.dto.pb.CameraCheckKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Returns null when frontCheck is unset, instead of the default instance the plain getter gives.
 */
@get:kotlin.jvm.JvmSynthetic
public val net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheckOrBuilder.frontCheckOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.FrontCheck?
	get() = if (this.hasFrontCheck()) this.frontCheck else null

@get:kotlin.jvm.JvmSynthetic
public val net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheckOrBuilder.metaInfoOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.MetaInfo?
	get() = if (this.hasMetaInfo()) this.metaInfo else null

/**
 * The Dsl's rawPhotoInfoOrNull resolves to this property on its builder, since the builder is a
 * CameraCheckOrBuilder.
 */
@get:kotlin.jvm.JvmSynthetic
public val net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheckOrBuilder.rawPhotoInfoOrNull: net.talriria.idface.dto.pb.VirtualCameraDetection.RawPhotoInfo?
	get() = if (this.hasRawPhotoInfo()) this.rawPhotoInfo else null
