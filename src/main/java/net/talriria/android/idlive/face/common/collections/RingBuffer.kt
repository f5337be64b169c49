/*
 * A fixed-size array is used as a circle: head marks the oldest element and size counts the live
 * ones. add writes past the newest, removeFirst advances head, and get turns a logical index into
 * a slot modulo capacity.
 */
package net.talriria.android.idlive.face.common.collections

/**
 * A fixed-capacity first-in-first-out buffer. Iteration runs from the oldest element to the newest.
 * Adding to a full buffer throws: callers free room with [removeFirst] first.
 */
class RingBuffer<T>(private val capacity: Int) : Iterable<T> {
    /**
     * Live elements sit in slots head through head+size-1, wrapped modulo capacity.
     */
    private val elements = arrayOfNulls<Any?>(capacity)
    private var head = 0

    var size = 0
        private set

    val isFull: Boolean
        get() = size == capacity

    init {
        require(capacity > 0) { "Capacity must be positive: $capacity" }
    }

    fun isEmpty(): Boolean = size == 0

    fun add(element: T) {
        check(!isFull) { "Ring buffer is full" }
        // Example: with capacity 4, head 3 and size 2, the new element goes to slot (3+2)%4 = 1.
        elements[(head + size) % capacity] = element
        size++
    }

    /**
     * Removes the [n] oldest elements.
     */
    fun removeFirst(n: Int) {
        require(n in 0..size) { "Can't remove $n of $size elements" }
        // Each pass nulls the oldest slot, so the buffer no longer holds the removed element, then
        // moves head on with wraparound. n = 0 changes nothing.
        repeat(n) {
            elements[head] = null
            head = (head + 1) % capacity
        }
        size -= n
    }

    @Suppress("UNCHECKED_CAST")
    private fun get(index: Int): T {
        if (index !in 0 until size) throw IndexOutOfBoundsException("Index $index, size $size")
        // Index 0 is the oldest element, so iteration and last() both count from head.
        return elements[(head + index) % capacity] as T
    }

    fun last(): T {
        if (isEmpty()) throw NoSuchElementException("Ring buffer is empty")
        return get(size - 1)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var index = 0

        override fun hasNext(): Boolean = index < size

        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            return get(index++)
        }
    }
}
