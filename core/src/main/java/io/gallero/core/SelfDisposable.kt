/*
 * Gives each call its own native object: runDisposing takes a handle from ctor, lends it to the
 * block and passes it to dtor in finally, so no handle outlives its call.
 */
package io.gallero.core

/**
 * Base of the classes that work through a native object: every call creates the object, uses it
 * and disposes of it.
 */
abstract class SelfDisposable {

    /**
     * Creates the native object and returns its handle.
     */
    protected abstract fun ctor(): Long

    /**
     * Disposes of the native object that ctor created.
     */
    protected abstract fun dtor(nativeImplPtr: Long)

    /**
     * Hands a new native object to the block and disposes of it afterwards, also when the block
     * throws.
     */
    protected fun <T> runDisposing(block: (Long) -> T): T {
        val nativeImplPtr = ctor()
        try {
            return block(nativeImplPtr)
        } finally {
            dtor(nativeImplPtr)
        }
    }

    companion object {
        /**
         * Runs when SelfDisposable is first initialised, so the library is loaded before any
         * subclass calls ctor.
         */
        init {
            System.loadLibrary("mrzscanner")
        }
    }
}
