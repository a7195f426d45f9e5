/*
 * Reads the system call log, newest first, and names callers; a failing or refused query reads
 * as an empty log. Calls formats numbers and tells whether this app is the default dialer.
 */
package com.syvefen.tchitchi.phone

import android.app.role.RoleManager
import android.content.Context
import android.provider.CallLog
import android.telephony.PhoneNumberUtils
import java.util.Locale

/** A call-log row: the number ("" when hidden) and the name the log cached. */
data class CallRow(val number: String, val name: String)

/** The system call log. */
object CallLogRepo {
    /** Up to [limit] rows matching [selection] with [args], newest first. */
    fun query(context: Context, limit: Int, selection: String?, args: Array<String>?): List<CallRow> = runCatching {
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI, arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME),
            selection, args, "${CallLog.Calls.DATE} DESC",
        )?.use { c ->
            generateSequence { if (c.moveToNext()) CallRow(c.getString(0).orEmpty(), c.getString(1).orEmpty()) else null }
                .take(limit).toList()
        }
    }.getOrNull().orEmpty()

    /** The caller of [row]: the cached name, else the pretty-printed number. */
    fun who(context: Context, row: CallRow): String = row.name.ifBlank { Calls.pretty(row.number) }
}

/** Number formatting and the dialer role. */
object Calls {
    /** [number] formatted for the user's country when it can be. */
    fun pretty(number: String): String =
        runCatching { PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) }.getOrNull() ?: number

    /** Whether this app holds the default-dialer role. */
    fun isDefault(context: Context): Boolean = runCatching {
        context.getSystemService(RoleManager::class.java)?.isRoleHeld(RoleManager.ROLE_DIALER) == true
    }.getOrDefault(false)
}
