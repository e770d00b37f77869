/*
 * Checks that jsonToMutableList and GsonUtils.jsonToMaps parse into the caller's reified type
 * rather than into generic maps.
 */
package com.altelin.ext

import org.junit.Assert.assertEquals
import org.junit.Test

class JsonExtTest {
    data class Point(val lat: Double = 0.0)

    @Test
    fun jsonParsesIntoTheCallersClass() {
        assertEquals(listOf(Point(30.5)), "[{\"lat\":30.5}]".jsonToMutableList<Point>())
        assertEquals(Point(1.0), GsonUtils.jsonToMaps<Point>("{\"a\":{\"lat\":1}}")!!["a"])
    }
}
