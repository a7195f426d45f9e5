/*
 * What the screens share: the screen stack (Compose state, so a push or pop recomposes), the
 * reader theme that provides LocalTypo over the theme's background, the themes screen that
 * stores a pick, and the plain rows, small text and text prompt the screens are built of.
 */
package com.syvefen.tchitchi.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.syvefen.tchitchi.App
import com.syvefen.tchitchi.R
import com.syvefen.tchitchi.data.Settings

/** The screens an activity shows. */
enum class Screen { Home, Themes }

/** The menu the home screen shows open. */
enum class HomeMenu { Settings }

/** The prompt the home screen shows open. */
enum class HomePrompt { DirectoryKey }

/** A stack of screens above [Screen.Home]. */
class Nav {
    private val stack = mutableStateListOf<Screen>()
    /** The top screen. */
    val current: Screen get() = stack.lastOrNull() ?: Screen.Home
    fun push(screen: Screen) { stack.add(screen) }
    fun back() { stack.removeLastOrNull() }
    fun home() = stack.clear()
}

/** A theme: its name's string, its background and its text colour. */
enum class Theme(val label: Int, val back: Color, val fore: Color) {
    Light(R.string.theme_light, Color.White, Color.Black),
    Dark(R.string.theme_dark, Color.Black, Color(0xFFE0E0E0)),
}

/** The current theme's text styles, and its background for dialogs. */
data class Typo(val title: TextStyle, val small: TextStyle, val back: Color)

private fun typo(theme: Theme) = Typo(TextStyle(theme.fore, 20.sp), TextStyle(theme.fore, 14.sp), theme.back)

/** The current theme's type. */
val LocalTypo = staticCompositionLocalOf { typo(Theme.Light) }

/** Shows [content] in the theme that [settings] names, on its background. */
@Composable
fun ReaderTheme(settings: Settings, content: @Composable () -> Unit) {
    val theme = Theme.entries.firstOrNull { it.name == settings.theme } ?: Theme.Light
    CompositionLocalProvider(LocalTypo provides typo(theme)) {
        Box(Modifier.fillMaxSize().background(theme.back)) { content() }
    }
}

/** Lists the themes; a tap stores one. The Back row or the system back closes it. */
@Composable
fun ThemesScreen(nav: Nav, app: App, standalone: Boolean) {
    BackHandler { nav.back() }
    Column(Modifier.bars(standalone)) {
        TextRow(stringResource(R.string.back), onClick = nav::back)
        Theme.entries.forEach { TextRow(stringResource(it.label), onClick = { app.prefs.theme = it.name }) }
    }
}

/** A row's horizontal padding. */
val rowPadH = 16.dp

/** Pads for the system bars when the screen is [standalone] (drawn edge to edge). */
fun Modifier.bars(standalone: Boolean) = if (standalone) systemBarsPadding() else this

/** A tappable row of [text], with [description] under it when given. */
@Composable
fun TextRow(
    text: String, description: String? = null, style: TextStyle = LocalTypo.current.title,
    maxLines: Int = 1, descriptionLines: Int = 2, onClick: () -> Unit,
) = Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(rowPadH, 10.dp)) {
    BasicText(text, style = style, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
    description?.let { Small(it, maxLines = descriptionLines) }
}

/** Small text in the theme's small style. */
@Composable
fun Small(text: String, modifier: Modifier = Modifier, maxLines: Int = 2) =
    BasicText(text, modifier, LocalTypo.current.small, maxLines = maxLines, overflow = TextOverflow.Ellipsis)

/** A text field on one line, in the title style. */
@Composable
fun Field(text: String, onChange: (String) -> Unit) = LocalTypo.current.title.let {
    BasicTextField(text, onChange, Modifier.fillMaxWidth().padding(rowPadH), textStyle = it,
        singleLine = true, cursorBrush = SolidColor(it.color))
}

/** A dialog with [title] and a field starting at [initial]; OK hands its text to [onConfirm]. */
@Composable
fun TextPrompt(title: String, initial: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf(initial) }
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.background(LocalTypo.current.back).padding(vertical = 8.dp)) {
            Small(title, Modifier.padding(horizontal = rowPadH))
            Field(text) { text = it }
            TextRow(stringResource(R.string.ok), onClick = { onConfirm(text) })
            TextRow(stringResource(R.string.cancel), onClick = onDismiss)
        }
    }
}
