package com.cinema.tv.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Type scale.
 * Unbounded → display headings & wordmark; Onest → body, buttons, labels,
 * the player chrome, etc.
 */
object CinemaType {
    /** Series hero title, 46px / 800 / lh 1.02. */
    val HeroTitle = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 46.sp, lineHeight = 47.sp)
    /** Series screen big title, 28px / 800 / lh 1.3. */
    val ScreenTitle = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 28.sp, lineHeight = 36.sp)
    /** Player overlay title, 28px / 700. */
    val PlayerTitle = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 31.sp)
    /** Fallback-poster episode number, 40px / 800. */
    val EpisodeNumber = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 40.sp, lineHeight = 40.sp)
    /** Section header ("Сезоны", "Сезон 1"), 15px / 700 / ls .5. */
    val RowTitle = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.Bold, fontSize = 15.sp, lineHeight = 15.sp, letterSpacing = 0.5.sp)
    /** Top-bar wordmark, 17px / 800. */
    val Wordmark = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
    /** Poster fallback monogram ("CD", "E2"), 14px / 800. */
    val PosterFallback = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, lineHeight = 15.sp)
    /** Larger poster fallback monogram, 22px / 800. */
    val PosterFallbackLarge = TextStyle(fontFamily = UnboundedFamily, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, lineHeight = 23.sp)

    /** Hero synopsis / body copy, 15px / 400 / lh 1.5. */
    val Description = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 22.sp)
    /** Player info overlay description, 15px / lh 1.55. */
    val DescriptionDetail = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 23.sp)
    /** Prominent button label, 15px / 700. */
    val Button = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Bold, fontSize = 15.sp, lineHeight = 18.sp, letterSpacing = 0.2.sp)
    /** Prominent button sub-line, 11px. */
    val ButtonSub = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 14.sp)
    /** Standard content-card title, 13px / 700. */
    val CardTitle = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Bold, fontSize = 13.sp, lineHeight = 17.sp)
    /** Standard content-card meta, 11px. */
    val CardMeta = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 14.sp)
    /** Meta line / series code, 13px / 500. */
    val MetaLine = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Medium, fontSize = 13.sp)
    /** Small pill / season tab / significant button, 13px / 600. */
    val Pill = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
    /** Overline / control label, 11px / 600 / ls 1.2. */
    val Overline = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.SemiBold, fontSize = 11.sp, letterSpacing = 1.2.sp)
    /** Tiny badges (HD chip, duration, progress %), 11px / 700. */
    val Badge = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Bold, fontSize = 11.sp)
    /** Timecodes (player bar, seek overlay feedback). */
    val Timecode = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, fontFeatureSettings = "tnum")
    /** Settings-screen input text, 16px / lh 1.5. */
    val FieldText = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 24.sp)
    /** "Next episode" overlay title, 17px / 700. */
    val PlayerNextTitle = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Bold, fontSize = 17.sp, lineHeight = 22.sp)
    /** Player error-state message, 17px / 600 / lh 1.4. */
    val ErrorText = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 24.sp)
    /** Player error-state key hints, 14px / 700. */
    val ErrorHint = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Bold, fontSize = 14.sp)
    /** Small hint text, 13px / lh 1.4. */
    val Hint = TextStyle(fontFamily = OnestFamily, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
}
