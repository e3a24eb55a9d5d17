/*
 * Binds RecipeBean.Data items into item_recipe rows for a MultiType list. onCreateViewHolder
 * inflates a row, and RecipeViewHolder looks up its two text views once; onBindViewHolder then
 * fills them for each item. The category label's background is picked from the row position, so
 * neighbouring rows differ.
 */
package com.draroren.xqjyp.func.home.recipe

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.draroren.xqjyp.R
import com.draroren.xqjyp.entity.RecipeBean

import me.drakeet.multitype.ItemViewBinder

class RecipeAdapter : ItemViewBinder<RecipeBean.Data, RecipeAdapter.RecipeViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecipeViewHolder {
        val root = inflater.inflate(R.layout.item_recipe, parent, false)
        return RecipeViewHolder(root)
    }

    /**
     * The category is split into single characters joined by newlines, so "Soup" becomes
     * "S\no\nu\np". split("") yields empty strings at both ends, which the filter drops.
     */
    override fun onBindViewHolder(holder: RecipeViewHolder, recipe: RecipeBean.Data) {
        val context = holder.categoryView.context
        // Position modulo 3 cycles the three backgrounds: positions 0, 3 and 6 use bg_recipe_0,
        // position 4 uses bg_recipe_1 and position 5 uses bg_recipe_2.
        when (getPosition(holder) % 3) {
            0 -> holder.categoryView.background = ContextCompat.getDrawable(context, R.drawable.bg_recipe_0)
            1 -> holder.categoryView.background = ContextCompat.getDrawable(context, R.drawable.bg_recipe_1)
            2 -> holder.categoryView.background = ContextCompat.getDrawable(context, R.drawable.bg_recipe_2)
        }
        // one character of the category per line
        holder.categoryView.text = recipe.category
                .split("").filterNot { it.isEmpty() }.joinToString(separator = "\n")
        holder.foodsView.text = recipe.foods
    }

    class RecipeViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryView = itemView.findViewById<TextView>(R.id.tv_category)
        val foodsView = itemView.findViewById<TextView>(R.id.tv_foods)
    }
}
