package com.sumsub.sns.core.common

/**
 * Bitap state runs from the pattern's first character at the highest bit down to its last at
 * bit 0, so bit 0 set means the whole pattern has matched. Masks are keyed by lower-case
 * character; a character the pattern lacks has mask 0.
 */
internal class BitapAlphabet(private val masks: Map<Char, Int>) {
    /**
     * Returns 0 for a missing character, never null, so the !! in Bitap cannot throw.
     */
    operator fun get(char: Char): Int? = masks[char] ?: 0
}

internal fun initAlphabet(pattern: String): BitapAlphabet {
    // Only the first 31 characters get bits, matching the shift width used in Bitap.
    val length = minOf(pattern.length, 31)
    val masks = HashMap<Char, Int>()
    for (i in 0 until length) {
        // Lower-cased to match the lower-cased texts the search reads.
        val char = pattern[i].lowercaseChar()
        // Example: "abc" gives a=4, b=2, c=1; a repeated character ORs its bits, so "aba" gives
        // a=5, b=2.
        masks[char] = (masks[char] ?: 0) or (1 shl (length - 1 - i))
    }
    return BitapAlphabet(masks)
}

/** Moves every partial match one character on and starts a new one at the pattern's first character. */
internal fun bitShiftPattern(value: Int, length: Int): Int = (value ushr 1) or (1 shl (length - 1))
