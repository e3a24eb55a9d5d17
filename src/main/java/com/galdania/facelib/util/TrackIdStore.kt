package com.galdania.facelib.util

import android.content.Context

/**
 * Keeps the last face track id across sessions, so new faces keep getting new ids.
 */
object TrackIdStore {
    private const val PREFS = "facelib_track"
    private const val KEY = "trackId"

    fun load(context: Context?): Int =
            context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getInt(KEY, 0) ?: 0

    fun save(context: Context?, trackId: Int) {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putInt(KEY, trackId)?.apply()
    }
}
