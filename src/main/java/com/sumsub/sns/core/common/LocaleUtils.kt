package com.sumsub.sns.core.common

import java.util.Locale

/**
 * Each lookup scans every ISO country, and codes compare ignoring case.
 */
internal object LocaleUtils {

    /** The ISO 3166 two-letter code of a three-letter one ("GBR" gives "GB"), or null if unknown. */
    fun iso3CountryCodeToIso2CountryCode(iso3: String): String? =
        Locale.getISOCountries().firstOrNull { Locale("", it).isO3Country.equals(iso3, true) }
}
