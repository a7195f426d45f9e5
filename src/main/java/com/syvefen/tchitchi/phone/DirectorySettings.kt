/*
 * Builds the settings rows that switch directory lookup on and off and manage its API key, plus
 * the prompt that edits that key. Both composables collect the same prefs.settings flow, so any
 * write to prefs.directoryOn or prefs.directoryKey recomposes the rows. The rows never open the
 * prompt themselves: they call onKey, and DirectoryKeyPrompt is what stores the key, switches
 * lookup on and then calls onClose.
 */
package com.syvefen.tchitchi.phone

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syvefen.tchitchi.R
import com.syvefen.tchitchi.data.Prefs
import com.syvefen.tchitchi.ui.LocalTypo
import com.syvefen.tchitchi.ui.Small
import com.syvefen.tchitchi.ui.TextPrompt
import com.syvefen.tchitchi.ui.TextRow
import com.syvefen.tchitchi.ui.rowPadH

/** Settings rows for the /tel/ directory: the on/off toggle + API-key row. Asks for the user's
 *  key first if they have none. */
@Composable
fun DirectoryRows(prefs: Prefs, onKey: () -> Unit) {
    val s by prefs.settings.collectAsState()
    val t = LocalTypo.current
    val ctx = LocalContext.current
    val on = stringResource(R.string.on); val off = stringResource(R.string.off)
    // A whitespace-only key counts as none, and the row reads "on" only when directoryOn is set
    // and a key exists, so a stored on-flag without a key shows "off".
    val hasKey = s.directoryKey.isNotBlank()
    // Taps resolve three ways: on with a key turns lookup off; off with a key turns it on; no key
    // calls onKey whatever directoryOn holds.
    TextRow(
        stringResource(R.string.settings_directory, if (s.directoryOn && hasKey) on else off),
        description = stringResource(R.string.settings_directory_desc), style = t.title,
        maxLines = 2, descriptionLines = 4,
        onClick = {                       // no key yet → ask for one (then we switch it on)
            if (s.directoryOn && hasKey) prefs.directoryOn = false
            else if (hasKey) prefs.directoryOn = true else onKey()
        },
    )
    // Key row: tapping opens the prompt. A "request a key" link is shown under it only while the
    // user has none (tapping opens the search.ch page in a browser).
    TextRow(
        text = stringResource(R.string.settings_directory_key, if (hasKey) s.directoryKey.take(4) + "…"
                                                               else stringResource(R.string.directory_no_key)),
        style = t.title, maxLines = 2, onClick = onKey,
    )
    // runCatching drops the failure if no activity handles the view intent; NEW_TASK is added
    // because the context is not assumed to be an activity.
    if (!hasKey) TextRow(
        text = stringResource(R.string.settings_directory_order), style = t.title, maxLines = 2,
        onClick = { runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://search.ch/tel/api/getkey.html")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } },
    )
    // The credit text is shown whether or not a key is set.
    Small(stringResource(R.string.directory_credit), Modifier.padding(horizontal = rowPadH).padding(bottom = 8.dp), maxLines = 6)
}

/** The prefilled API-key prompt. Saving turns directory lookup on so a freshly added key is
 *  actually used. */
@Composable
fun DirectoryKeyPrompt(prefs: Prefs, onClose: () -> Unit) {
    // The prompt starts from the stored key, so confirming unchanged text still forces directoryOn
    // to true; confirming blank text stores no key, and the row then still reads "off".
    val s by prefs.settings.collectAsState()
    TextPrompt(stringResource(R.string.directory_key_prompt), s.directoryKey, onConfirm = {
        prefs.directoryKey = it; prefs.directoryOn = true; onClose()
    }, onDismiss = onClose)
}
