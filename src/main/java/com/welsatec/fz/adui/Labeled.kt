/*
 * Implementers get their runtime class's simple name as the default path.
 */
package com.welsatec.fz.adui

interface Labeled {
    fun categoryPath(): String {
        return this::class.java.simpleName
    }
}
