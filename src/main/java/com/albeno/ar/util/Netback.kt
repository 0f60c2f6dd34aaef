/*
 * Every hook has an empty body, so a subclass that overrides nothing ignores results, errors,
 * completion and progress.
 */
package com.albeno.ar.util

/**
 * Result callback of the Retrofit data sources; nothing is abstract, so callers override only what
 * they need. YiXunCallback calls end() before success or error. T is only taken in, so a
 * Netback<X?> also serves where a Netback<X> is asked for.
 */
open class Netback<in T> {

    open fun success(t: T?) {
    }

    open fun error(msg: String?) {
    }

    open fun end() {
    }

    /**
     * Upload progress in bytes, reported by FileRequestBody while the body is written.
     */
    open fun onLoading(total: Long, progress: Long) {
    }
}
