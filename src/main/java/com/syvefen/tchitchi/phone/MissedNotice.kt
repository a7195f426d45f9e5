/*
 * Posts, updates and clears the single missed-call notification and decides where tapping it
 * leads. show posts on a silent channel under one fixed ID, so each call replaces the previous
 * notice instead of stacking, and a count of zero or less cancels it. A tap sends a call-log view
 * intent limited to this package, the same action and type that asksForCalls recognises when an
 * activity receives it. seen cancels that ID and, for the default dialer, the system's own
 * missed-call notification.
 */
package com.syvefen.tchitchi.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.CallLog
import android.telecom.TelecomManager
import android.telephony.PhoneNumberUtils
import com.syvefen.tchitchi.R
import kotlinx.coroutines.flow.MutableStateFlow

/** The missed-call notice. It reuses the call icon, offers a "call back" action for a single
 *  missed call, and tapping it opens the call log view of this app. */
object MissedNotice {
    private const val CHANNEL = "calls_missed"
    private const val ID = 0x1006

    val showCalls = MutableStateFlow(false)

    /** Whether [intent] asks to view the call log. */
    fun asksForCalls(intent: Intent?): Boolean =
        intent?.action == Intent.ACTION_VIEW && intent.type == CallLog.Calls.CONTENT_TYPE

    private fun callsIntent(ctx: Context) = Intent(Intent.ACTION_VIEW)
        .setType(CallLog.Calls.CONTENT_TYPE).setPackage(ctx.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Post (or clear, when none are unseen) the notice for [count] missed calls. [number] is the
     *  newest call (empty when unknown): its log row names the caller. [clear] fires when the user
     *  swipes the notice away. */
    fun show(context: Context, count: Int, number: String, clear: PendingIntent?, callBack: PendingIntent?) {
        // Without a notification manager nothing is posted or cleared.
        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        if (count <= 0) { mgr.cancel(ID); return }                  // nothing left unseen: clear
        // Creating the channel on every post is harmless: an existing channel keeps the user's
        // settings and only its name may change.
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.channel_missed), NotificationManager.IMPORTANCE_DEFAULT)
                .apply { setSound(null, null); enableLights(true) },
        )
        // The newest missed log row is used only if it agrees with number: both blank, or both
        // present and matching by PhoneNumberUtils.compare. With number "" and a row holding a
        // number, the row is dropped and the title falls to the hidden-caller text.
        val newest = CallLogRepo.query(context, 1, "${CallLog.Calls.TYPE} = ?", arrayOf(CallLog.Calls.MISSED_TYPE.toString())).firstOrNull()
            ?.takeIf { it.number.isNotBlank() == number.isNotBlank() &&
                       (number.isBlank() || PhoneNumberUtils.compare(it.number, number)) }
        // Title order: the log row's caller via CallLogRepo.who, else the pretty-printed number,
        // else the hidden-caller string.
        val who = newest?.takeIf { it.number.isNotBlank() }?.let { context.getString(R.string.missed_title, CallLogRepo.who(context, it)) }
            ?: number.takeIf(String::isNotBlank)?.let { context.getString(R.string.missed_title, Calls.pretty(it)) }
            ?: context.getString(R.string.missed_hidden)
        // With one call the title names the caller; with more the title carries the count and
        // the content text names the newest caller.
        val builder = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle(if (count == 1) who else context.getString(R.string.missed_count, count))
            .setCategory(Notification.CATEGORY_MISSED_CALL)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setContentIntent(PendingIntent.getActivity(
                context, 0, callsIntent(context), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            ))
            .apply {
                if (count > 1) setContentText(who)          // several missed calls: name the newest
                clear?.let { setDeleteIntent(it) }          // fires when the notice is swiped away
                if (count == 1 && callBack != null)         // a call back only means something for one caller
                    addAction(Notification.Action.Builder(null, context.getString(R.string.missed_call_back), callBack).build())
            }
        // A failing notify, for example when posting is not allowed, is dropped rather than thrown
        // to the caller.
        runCatching { mgr.notify(ID, builder.build()) }
    }

    /** Clear our notice and, when we are the default dialer, the system's missed-call
     *  notification too. */
    fun seen(context: Context) {
        runCatching { context.getSystemService(NotificationManager::class.java)?.cancel(ID) }
        // Cancelling the system's missed-call notification is only permitted to the default
        // dialer, and it is wrapped separately so a failure there does not affect the cancel
        // above.
        if (Calls.isDefault(context)) runCatching { context.getSystemService(TelecomManager::class.java)?.cancelMissedCallsNotification() }
    }
}
