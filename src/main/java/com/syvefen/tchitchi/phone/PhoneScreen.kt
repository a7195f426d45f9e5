/*
 * The phone screen: a calls view (dial field, Call row, the call log where a tap calls back) and
 * a settings view, switched by a row when showNav is set. On the first start it asks once for
 * the dialer role; when MissedNotice.showCalls turns true it shows the calls view and marks the
 * missed calls seen.
 */
package com.syvefen.tchitchi.phone

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.syvefen.tchitchi.App
import com.syvefen.tchitchi.R
import com.syvefen.tchitchi.ui.Field
import com.syvefen.tchitchi.ui.HomeMenu
import com.syvefen.tchitchi.ui.HomePrompt
import com.syvefen.tchitchi.ui.HomeUi
import com.syvefen.tchitchi.ui.TextRow
import com.syvefen.tchitchi.ui.bars
import java.util.WeakHashMap

/** The activities that asked for the role already. */
private val roleAsked = WeakHashMap<Context, Boolean>()

/** The phone screen; [number] prefills the dial field, [onBack] adds a back row, [onGuard] is
 *  the Themes row, [standalone] pads for the system bars. */
@Composable
fun PhoneScreen(
    firstStart: Boolean, number: String, onBack: (() -> Unit)?, showNav: Boolean,
    onGuard: () -> Unit, standalone: Boolean,
) {
    val ctx = LocalContext.current
    val prefs = (ctx.applicationContext as App).prefs
    val ui = remember { HomeUi() }
    var dial by rememberSaveable { mutableStateOf(number) }
    val role = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
    LaunchedEffect(Unit) {
        if (firstStart && roleAsked.put(ctx, true) == null) runCatching {
            role.launch(ctx.getSystemService(RoleManager::class.java)!!.createRequestRoleIntent(RoleManager.ROLE_DIALER))
        }
    }
    val showCalls by MissedNotice.showCalls.collectAsState()
    LaunchedEffect(showCalls) {
        if (showCalls) { ui.menu = null; MissedNotice.showCalls.value = false; MissedNotice.seen(ctx) }
    }
    val call = { n: String -> runCatching { ctx.startActivity(Intent(Intent.ACTION_CALL, Uri.fromParts("tel", n, null))) } }
    Column(Modifier.bars(standalone).verticalScroll(rememberScrollState())) {
        onBack?.let { TextRow(stringResource(R.string.back), onClick = it) }
        if (showNav) TextRow(stringResource(if (ui.menu == null) R.string.settings else R.string.calls)) {
            ui.menu = if (ui.menu == null) HomeMenu.Settings else null
        }
        if (ui.menu == HomeMenu.Settings) {
            DirectoryRows(prefs) { ui.prompt = HomePrompt.DirectoryKey }
            TextRow(stringResource(R.string.themes), onClick = onGuard)
        } else {
            Field(dial) { dial = it }
            TextRow(stringResource(R.string.call)) { call(dial) }
            remember { CallLogRepo.query(ctx, 100, null, null) }.forEach { TextRow(CallLogRepo.who(ctx, it)) { call(it.number) } }
        }
    }
    if (ui.prompt == HomePrompt.DirectoryKey) DirectoryKeyPrompt(prefs) { ui.prompt = null }
}
