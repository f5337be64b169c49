package net.talriria.android.idlive.face.common.annotaions

/**
 * All classes marked with this annotation do not promise stability. They can be changed at any time.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalNonStableClass
