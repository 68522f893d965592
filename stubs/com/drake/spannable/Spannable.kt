// Stand-in for drake's Spannable (com.drake.spannable, JitPack only): CharSequence helpers that
// append text and replace matched text with spans or styled text.
package com.drake.spannable

import android.text.SpannableStringBuilder
import android.text.Spanned

/** This text followed by [text] (spans of both kept). */
fun CharSequence.addSpan(text: CharSequence): CharSequence = SpannableStringBuilder(this).append(text)

/**
 * Each occurrence of [oldValue] is given to [replacement]: a CharSequence result takes the match's
 * place, any other non-null result is set as a span over the match, null leaves the match as it is.
 */
fun CharSequence.replaceSpan(oldValue: String, replacement: (MatchResult) -> Any?): CharSequence {
    val builder = SpannableStringBuilder(this)
    val matches = Regex(Regex.escape(oldValue)).findAll(this).toList()
    for (match in matches.asReversed()) {
        val start = match.range.first
        val end = match.range.last + 1
        when (val value = replacement(match)) {
            null -> Unit
            is CharSequence -> builder.replace(start, end, value)
            else -> builder.setSpan(value, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}
