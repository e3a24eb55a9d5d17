/*
 * Holds a status code, message and face picture string together.
 */
package com.draroren.xqjyp.entity

data class Info(
    var status: Int,
    var msg: String,
    var facepic: String
)
