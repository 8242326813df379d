// Stand-in for the identity-verification SDK (not served by any registry): see README.
package com.sumsub.sns.core.data.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Resolves an icon by its key, such as "Flag/gb"; null when there is none. */
public interface SNSIconHandler {
    Drawable onResolveIcon(Context context, String key);
}
