/*
 * The app's settings, kept in SharedPreferences. Each write through a var is stored and then
 * published as a new Settings value on [Prefs.settings], so composables that collect it recompose.
 */
package com.syvefen.tchitchi.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** One snapshot of the settings. [theme] is the name of a ui.Theme. */
data class Settings(val directoryOn: Boolean, val directoryKey: String, val theme: String)

/** Reads and writes the settings. */
class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(read())

    /** The current settings, renewed on every write. */
    val settings: StateFlow<Settings> = state

    /** Whether directory lookup is switched on. */
    var directoryOn: Boolean
        get() = sp.getBoolean("directoryOn", false)
        set(v) = write { putBoolean("directoryOn", v) }

    /** The user's directory API key; empty when none is set. */
    var directoryKey: String
        get() = sp.getString("directoryKey", null).orEmpty()
        set(v) = write { putString("directoryKey", v) }

    /** The chosen theme's name. */
    var theme: String
        get() = sp.getString("theme", null) ?: "Light"
        set(v) = write { putString("theme", v) }

    private fun read() = Settings(directoryOn, directoryKey, theme)

    private fun write(change: SharedPreferences.Editor.() -> Unit) {
        sp.edit().apply(change).apply()
        state.value = read()
    }
}
