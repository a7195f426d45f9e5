/*
 * Hosts the phone screen as its own activity and routes missed-call notice intents to the calls
 * view. Both a fresh launch and a new intent pass through showCallsIfAsked, which returns to the
 * home screen and sets MissedNotice.showCalls. The composed content then shows the themes screen
 * when nav.current is Themes, and the phone screen otherwise.
 */
package com.syvefen.tchitchi.phone

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import com.syvefen.tchitchi.App
import com.syvefen.tchitchi.SystemBars
import com.syvefen.tchitchi.ui.Nav
import com.syvefen.tchitchi.ui.ReaderTheme
import com.syvefen.tchitchi.ui.Screen
import com.syvefen.tchitchi.ui.ThemesScreen

/** Phone shell: the phone screen, or the themes screen when it is open. */
class PhoneMainActivity : ComponentActivity() {

    val app get() = application as App
    val nav = Nav()

    /**
     * Does nothing unless the intent asks for calls. Otherwise it goes home first, because while
     * nav.current is Themes the content shows ThemesScreen instead of the phone screen.
     */
    private fun showCallsIfAsked(intent: Intent?) {
        if (!MissedNotice.asksForCalls(intent)) return
        nav.home()
        MissedNotice.showCalls.value = true
    }

    /** A missed-call notice tapped while the app is already open brings
     * that intent back here, not to [onCreate]. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one rather than the launch intent.
        setIntent(intent)
        showCallsIfAsked(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start. After recreation, savedInstanceState is non-null, so the
        // same launch intent is not acted on twice.
        if (savedInstanceState == null) showCallsIfAsked(intent)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val phonePrefs = getSharedPreferences("phone", MODE_PRIVATE)
        // This is true only before the flag is first stored, because it is written as true on the
        // next line.
        val firstStart = !phonePrefs.getBoolean("roleAsked", false)
        phonePrefs.edit().putBoolean("roleAsked", true).apply()
        setContent {
            // Each new settings value recomposes the theme and the screen under it.
            val settings by app.prefs.settings.collectAsState()
            ReaderTheme(settings) {
                SystemBars(true)
                if (nav.current == Screen.Themes) {
                    ThemesScreen(nav, app, true)
                } else {
                    // onGuard pushes the themes screen, which the check above then renders.
                    PhoneScreen(firstStart, "", null, showNav = true,
                        onGuard = { nav.push(Screen.Themes) }, standalone = true)
                }
            }
        }
    }
}
