/*
 * Pairs a country code with a display name. It offers ISO code conversions and prefix matching of
 * search queries, and builds name-sorted lists from a code-to-name map.
 */
package com.sumsub.sns.core.common

data class Country(val countryCodeName: String, val countryName: String) {

    override fun toString(): String = countryName

    /**
     * This value is recomputed through `LocaleUtils` on every access.
     */
    val iso2: String
        get() = LocaleUtils.iso3CountryCodeToIso2CountryCode(countryCodeName).toString()

    fun iso3() = java.util.Locale("", countryCodeName).isO3Country

    /**
     * Matching ignores case. For example, "kin" matches "United Kingdom" through its second word,
     * while a null or empty query never matches.
     */
    fun isEligibleForQuery(query: String?): Boolean {
        if (query.isNullOrEmpty())
            return false

        val firstCheckQuery = query.lowercase()
        val lowercaseCountryCodeName = countryCodeName.lowercase()

        if (lowercaseCountryCodeName.startsWith(firstCheckQuery))
            return true

        return countryName.split(" ").any { it.lowercase().startsWith(firstCheckQuery) }
    }

    companion object {
        fun getCountriesFromMap(countriesMap: Map<String, String>): List<Country> {
            // Map keys become codes and values become names.
            return countriesMap.map { (k, v) -> Country(k, v) }.sortedBy { country -> country.countryName }
        }
    }
}
