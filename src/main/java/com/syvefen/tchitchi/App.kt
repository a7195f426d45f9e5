/*
 * The application, which owns the settings, and SystemBars, which shows or hides the system bars
 * of the hosting activity.
 */
package com.syvefen.tchitchi

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.syvefen.tchitchi.data.Prefs

/** The app: holds the one [Prefs] every screen reads. */
class App : Application() {
    /** The stored settings. */
    val prefs by lazy { Prefs(this) }
}

/** Shows the system bars when [show] is true, hides them otherwise. */
@Composable
fun SystemBars(show: Boolean) {
    val view = LocalView.current
    SideEffect {
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        val bars = WindowInsetsCompat.Type.systemBars()
        WindowCompat.getInsetsController(window, view).run { if (show) show(bars) else hide(bars) }
    }
}
