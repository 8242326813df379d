/*
 * Tells whether, or which of, several strings contain the lowercase pattern exactly or within a
 * given number of errors. Both search methods first try plain case-insensitive containment, then
 * run a bit-parallel scan: one integer state per allowed error count, advanced character by
 * character with `bitShiftPattern` and the per-character masks in `alphabet`. `alphabet` is built
 * once, on first use, from the pattern.
 */
package com.sumsub.sns.core.common

internal class Bitap(private val pattern: String) {

    private val alphabet by lazy {
        initAlphabet(pattern)
    }

    /**
     * Stops at the first input that matches.
     */
    fun fuzzySearch(maxErrors: Int, vararg text: String): Boolean = with(text) {
        fun bitShift(value: Int): Int = bitShiftPattern(value, minOf(pattern.length, 31))//int value limit is 32 bits - 1
        // Index i holds the state for i errors, so rows run from 0 to maxErrors.
        val bitArray = Array(maxErrors + 1) { 0 }

        // Inputs shorter than the pattern are skipped, and the rest are lowercased before
        // matching.
        for (input in filter { it.length >= pattern.length }.map { it.lowercase() }) {
            if (input.contains(pattern, true)) {
                return true
            }
            // The fuzzy scan runs only when errors are allowed and the pattern is longer than that
            // count. For example, pattern "a" with maxErrors 1 is matched only by plain
            // containment.
            if (maxErrors > 0 && pattern.length > maxErrors) {
                // The states are cleared so each input is scanned from scratch.
                bitArray.fill(0)
                input.forEachIndexed { _, char ->
                    bitArray[0] = bitShift(bitArray[0]) and alphabet[char]!!
                    (maxErrors downTo 1).forEach { it ->
                        bitArray[it] = bitShift(bitArray[it]) and alphabet[char]!! or bitShift(
                            bitArray[it - 1]
                        )
                    }
                    // A set lowest bit in the row for the full error budget counts as a match.
                    if ((bitArray[maxErrors] and 1) > 0) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns the matching inputs in their lowercased form. Because of `continue` and `break`,
     * each input is added at most once.
     */
    fun fuzzySearchWithOccurrences(maxErrors: Int, vararg text: String): List<String> = with(text) {
        val occurrences = mutableListOf<String>()

        fun bitShift(value: Int): Int = bitShiftPattern(value, minOf(pattern.length, 31))//int value limit is 32 bits - 1
        val bitArray = Array(maxErrors + 1) { 0 }

        for (input in filter { it.length >= pattern.length }.map { it.lowercase() }) {
            if (input.contains(pattern, true)) {
                occurrences.add(input)
                continue
            }
            if (maxErrors > 0 && pattern.length > maxErrors) {
                bitArray.fill(0)
                for (char in input) {
                    bitArray[0] = bitShift(bitArray[0]) and alphabet[char]!!
                    (maxErrors downTo 1).forEach { it ->
                        bitArray[it] = bitShift(bitArray[it]) and alphabet[char]!! or bitShift(
                            bitArray[it - 1]
                        )
                    }
                    if ((bitArray[maxErrors] and 1) > 0) {
                        occurrences.add(input)
                        break
                    }
                }
            }
        }
        return occurrences
    }
}
