/*
 * Empty abstract base type that the liveness processor extends.
 */
package liveness

abstract class ProcessorBase
