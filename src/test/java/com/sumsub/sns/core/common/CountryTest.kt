/*
 * Robolectric tests for the country model: query matching, conversion between 2- and 3-letter ISO
 * codes, building a sorted list from a code-to-name map, flag lookup and a Bitap fuzzy matcher.
 * Flags come from SNSMobileSDK's static iconHandler. That field is shared by every test, so
 * clearIconHandler runs after each test to put it back to null.
 */
package com.sumsub.sns.core.common

import android.graphics.drawable.ColorDrawable
import com.sumsub.sns.core.SNSMobileSDK
import com.sumsub.sns.core.data.listener.SNSIconHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountryTest {

    @After
    fun clearIconHandler() {
        // Without this reset, the handler set in the flag test would leak into later tests.
        SNSMobileSDK.iconHandler = null
    }

    @Test
    fun queryMatchesCodeOrAnyWordOfTheName() {
        val uk = Country("GBR", "United Kingdom")
        // Matching ignores case. A query matches the 2-letter code ("gb" for GBR) or the start of
        // a word in the name ("KING"). A fragment from inside a word ("dom") does not match, and
        // neither do empty or null queries.
        assertTrue(uk.isEligibleForQuery("gb"))
        assertTrue(uk.isEligibleForQuery("KING"))
        assertFalse(uk.isEligibleForQuery("dom"))
        assertFalse(uk.isEligibleForQuery(""))
        assertFalse(uk.isEligibleForQuery(null))
    }

    @Test
    fun isoCodesAndSortedList() {
        assertEquals("GB", Country("GBR", "United Kingdom").iso2)
        // An unknown 3-letter code gives the text "null", not a null value.
        assertEquals("null", Country("XXX", "Nowhere").iso2)
        assertEquals("FRA", Country("FR", "France").iso3())
        val countries = Country.getCountriesFromMap(mapOf("GBR" to "United Kingdom", "AUT" to "Austria", "FRA" to "France"))
        // toString() gives the name, and the list is sorted by name, not by code or by map order.
        assertEquals(listOf("Austria", "France", "United Kingdom"), countries.map { it.toString() })
    }

    @Test
    fun flagComesFromTheIconHandler() {
        val context = RuntimeEnvironment.getApplication()
        // With no handler set, no flag is returned. With a handler, it is asked for "Flag/"
        // followed by the lower-case 2-letter code.
        assertNull(Country("GBR", "United Kingdom").getFlagDrawable(context))
        val flag = ColorDrawable()
        var asked: String? = null
        SNSMobileSDK.iconHandler = SNSIconHandler { _, key -> asked = key; flag }
        assertSame(flag, Country("GBR", "United Kingdom").getFlagDrawable(context))
        assertEquals("Flag/gb", asked)
        // getFlagDrawable also accepts a null Country, and then returns null without consulting
        // the handler.
        assertNull((null as Country?).getFlagDrawable(context))
    }

    @Test
    fun fuzzySearchAllowsUpToMaxErrors() {
        // Case is ignored, and the pattern may sit anywhere in the text. The first argument is the
        // number of errors allowed, so "Germny", one letter short, needs 1. The cases "Germ" with
        // 3 errors and "xy" against "ab" with 2 are both expected to fail.
        val bitap = Bitap("germany")
        assertTrue(bitap.fuzzySearch(0, "Federal Republic of GERMANY"))
        assertTrue(bitap.fuzzySearch(1, "Germny, EU"))
        assertFalse(bitap.fuzzySearch(0, "Germny, EU"))
        assertFalse(bitap.fuzzySearch(1, "France!!"))
        assertFalse(bitap.fuzzySearch(3, "Germ"))
        assertFalse(Bitap("ab").fuzzySearch(2, "xy"))
        // Only the matching texts are returned, lower-cased and in the order they were given.
        assertEquals(listOf("germny, eu", "germany!"), bitap.fuzzySearchWithOccurrences(1, "Germny, EU", "France", "Germany!"))
    }
}
