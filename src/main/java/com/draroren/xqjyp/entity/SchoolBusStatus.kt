/*
 * Holds the parsed bus detail response: a status code and message wrapping one Data record whose
 * fields all arrive as strings.
 */
package com.draroren.xqjyp.entity

data class SchoolBusStatus (
    var status: Int,

    var msg: String,

    var data: Data
) {

    data class Data (
        var id: String,

        var license: String,

        var s1: String,

        var e1: String,

        var s2: String,

        var e2: String,

        var people_num: String,

        var line: String,

        var teacher_list: String,

        var child_num: String,

        var status: String
    )
    
}
