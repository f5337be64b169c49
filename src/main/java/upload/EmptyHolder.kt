/*
 * Empty class with no members, state or behaviour.
 */
package upload

class EmptyHolder
