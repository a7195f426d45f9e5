/*
 * The phone app through PhoneMainActivity as the launcher and the missed-call notice start it, the
 * notice read back from the notification manager, and DayForecast's JSON.
 */
package com.syvefen.tchitchi

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.role.RoleManager
import android.content.Intent
import android.provider.CallLog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.syvefen.tchitchi.phone.MissedNotice
import com.syvefen.tchitchi.widgets.DayForecast
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor

/** Starts the app from its launcher intent and prints what the screen shows (-Dtest=Start#start). */
class Start : PhoneTest() { @Test fun start() { launch(); println(compose.onRoot().printToString()) } }

/**
 * Open so that Start can reuse the compose rule and launch; JUnit also runs every test below again
 * under Start, because a subclass inherits them.
 */
@RunWith(RobolectricTestRunner::class)
open class PhoneTest {
    /**
     * This rule starts no activity itself. launch builds each activity, and the rule then finds
     * whatever that activity composes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val app = ApplicationProvider.getApplicationContext<App>()

    /** Builds and shows the activity that [intent], by default the launcher's, resolves to. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) = Robolectric
        .buildActivity(Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name) as Class<Activity>, intent).setup()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Each call takes the next recorded start off Robolectric's queue, or null when none is left,
     * so every check consumes one start.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * The package restriction makes this call-log view intent resolve to this app's activity
     * alone.
     */
    private val calls = Intent(Intent.ACTION_VIEW).setType(CallLog.Calls.CONTENT_TYPE).setPackage(app.packageName)
    /**
     * One immutable broadcast is passed as both of show's intents; missedNoticeRulesAndSeen
     * compares the notice's deleteIntent with it.
     */
    private val back = PendingIntent.getBroadcast(app, 0, Intent("back"), PendingIntent.FLAG_IMMUTABLE)
    /**
     * CallLogRepo reads columns by index 0 and 1, so "number" must come before "name"; the column
     * names themselves are not used.
     */
    private fun log(vararg rows: Array<Any>) = shadowOf(app.contentResolver).setCursor(CallLog.Calls.CONTENT_URI,
        RoboCursor().apply { setColumnNames(listOf("number", "name")); setResults(arrayOf(*rows)) })
    /**
     * Null both when nothing is posted and when more than one notice is posted.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull()

    /** Shows the notice for [count] calls from [number], the newest log row holding [logged]. */
    private fun show(count: Int, number: String, logged: String = number): Notification? {
        log(arrayOf(logged, "Anna")); MissedNotice.show(app, count, number, back, back); return posted()
    }

    private val Notification.title get() = extras.getString(Notification.EXTRA_TITLE)

    @Test fun launchShowsPhoneScreenAndAsksForTheRoleOnce() {
        launch()
        compose.onNodeWithText("Call").assertExists()
        // The first launch must start exactly one activity: the dialer-role request.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, started().action)
        launch()
        assertNull(started())
    }

    @Test fun callsIntentShowsTheLogAndCallsBack() {
        // The second row has a blank name, so CallLogRepo.who falls back to Calls.pretty and the
        // row must read "0442".
        log(arrayOf("0441", "Anna"), arrayOf("0442", ""))
        val phone = launch(calls)
        compose.onNodeWithText("0442").assertExists()
        // The call goes out as ACTION_CALL on a tel Uri, so the started data string is "tel:0441".
        tap("Anna"); assertEquals("tel:0441", started().dataString)
        tap("Settings"); tap("Themes")
        // A new calls intent, even from the themes screen, must end on the Call row with showCalls
        // cleared again.
        phone.newIntent(calls)
        compose.onNodeWithText("Call").assertExists()
        assertEquals(false, MissedNotice.showCalls.value)
    }

    @Test fun themesPickIsStoredAndBackReturns() {
        val phone = launch().get()
        tap("Settings"); tap("Themes"); tap("Dark")
        // The pick is stored as the Theme enum name, which ReaderTheme matches back to an entry.
        assertEquals("Dark", app.prefs.theme)
        phone.onBackPressed()
        tap("Settings"); tap("Themes"); tap("Back"); tap("Settings")
    }

    @Test fun directoryRowsAndKeyPrompt() {
        launch(); tap("Settings")
        tap("Directory lookup: off")
        // The replacement goes to the prompt's field, the node with a set-text action, and OK
        // stores it through Prefs.directoryKey.
        compose.onNode(hasSetTextAction()).performTextReplacement("abcd1234"); tap("OK")
        assertEquals("abcd1234", app.prefs.directoryKey)
        tap("Directory lookup: on"); tap("Directory lookup: off"); tap("Directory lookup: on")
        tap("API key: abcd…")
        // After a blank key is saved, the row must read off again and offer Request a key.
        compose.onNode(hasSetTextAction()).performTextReplacement(" "); tap("OK")
        tap("Directory lookup: off"); tap("Request a key")
    }

    @Test fun missedNoticeRulesAndSeen() {
        // For one call, the title names the cached caller, the notice carries a single action, and
        // back serves as its delete intent.
        show(1, "0441")!!.run { assertEquals("Missed call from Anna", title); assertEquals(back, deleteIntent); assertEquals(1, actions.size) }
        // With several calls, the title gives the count, there are no actions, and the caller line
        // moves to the text.
        show(3, "0441")!!.run { assertEquals("3 missed calls", title); assertNull(actions)
            assertEquals("Missed call from Anna", extras.getString(Notification.EXTRA_TEXT)) }
        assertEquals("Missed call from a hidden number", show(1, "", "0441")!!.title)
        assertEquals("Missed call from 0442", show(1, "0442", "0441")!!.title)
        // A zero count must leave nothing posted.
        assertNull(show(0, "0441"))
        show(1, "0441"); MissedNotice.seen(app)
        assertNull(posted())
    }

    @Test fun dayForecastJsonRoundTrip() {
        val day = DayForecast("2026-12-16", 3, -1.5, 4.0)
        val json = Json.encodeToString(DayForecast.serializer(), day)
        // Fields are serialized in declaration order under their own names, and decoding must give
        // back an equal value.
        assertEquals("""{"date":"2026-12-16","code":3,"min":-1.5,"max":4.0}""", json)
        assertEquals(day, Json.decodeFromString(DayForecast.serializer(), json))
    }
}
