/*
 * Wraps a list of a child's height and weight records, with every field, statuses included, as
 * text.
 */
package com.draroren.xqjyp.entity

data class ChildHwData(
        var `data`: List<Data>
) {
    data class Data(
            var id: String,
            var child_id: String,
            var hw_time: String,
            var weight: String,
            var height: String,
            var weight_status: String,
            var height_status: String
    )
}
