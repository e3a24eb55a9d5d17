/*
 * Wraps a list of temperature readings, each a value and time string.
 */
package com.draroren.xqjyp.entity

data class ChildTempData(
        var `data`: List<Data>
) {
    data class Data(
            var temp: String,
            var temp_time: String
    )
}
