/*
 * Holds the home screen's open menu and prompt as Compose state, so assigning either recomposes
 * its readers; null means none.
 */
package com.syvefen.tchitchi.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The menu and the prompt the home screen currently shows, if any. */
class HomeUi {
    internal var menu by mutableStateOf<HomeMenu?>(null)
    internal var prompt by mutableStateOf<HomePrompt?>(null)
}
