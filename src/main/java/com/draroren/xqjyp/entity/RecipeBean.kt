/*
 * Holds a status, info text and recipe entries pairing categories with foods.
 */
package com.draroren.xqjyp.entity

data class RecipeBean(
    var status: Int,
    var info: String,
    var data: List<Data>
) {
    data class Data(
        var category: String,
        var foods: String
    )
}
