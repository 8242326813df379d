/*
 * Looks up a country's flag through the SDK icon handler, using the key "Flag/" followed by the
 * lowercase ISO2 code. A null country gives null.
 */
@file:JvmName("CountryKt")

package com.sumsub.sns.core.common

import android.content.Context
import android.graphics.drawable.Drawable
import com.sumsub.sns.core.SNSMobileSDK

internal fun Country?.getFlagDrawable(context: Context): Drawable? = this?.let {
    SNSMobileSDK.iconHandler?.onResolveIcon(context, "Flag/${it.iso2.lowercase()}")
}
