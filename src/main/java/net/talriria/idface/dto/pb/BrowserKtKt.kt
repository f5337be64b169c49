@file:kotlin.jvm.JvmName("BrowserKtKt")

package net.talriria.idface.dto.pb

/**
 * Builds a `VirtualCameraDetection.Browser` message with the given DSL block.
 */
@kotlin.jvm.JvmName("-initializebrowser")
public inline fun browser(block: net.talriria.idface.dto.pb.BrowserKt.Dsl.() -> kotlin.Unit): net.talriria.idface.dto.pb.VirtualCameraDetection.Browser =
  net.talriria.idface.dto.pb.BrowserKt.Dsl._create(net.talriria.idface.dto.pb.VirtualCameraDetection.Browser.newBuilder()).apply { block() }._build()

/**
 * @see browser
 * @param block A lambda to modify the builder.
 */
public inline fun net.talriria.idface.dto.pb.VirtualCameraDetection.Browser.copy(
	block: net.talriria.idface.dto.pb.BrowserKt.Dsl.() -> kotlin.Unit
): net.talriria.idface.dto.pb.VirtualCameraDetection.Browser =
	net.talriria.idface.dto.pb.BrowserKt.Dsl._create(this.toBuilder()).apply { block() }._build()
