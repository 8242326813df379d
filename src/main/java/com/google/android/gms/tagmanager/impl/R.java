package com.google.android.gms.tagmanager.impl;

/**
 * Resource IDs for the tag manager preview dialog.
 */
public final class R {
  private R() {
  }

  public static final class string {
    /** The button text for the preview dialog */
    public static final int tagmanager_preview_dialog_button = 2131886903;
    /** The message shown in the preview dialog */
    public static final int tagmanager_preview_dialog_message = 2131886904;
    /** The title for the preview dialog */
    public static final int tagmanager_preview_dialog_title = 2131886905;

    private string() {
    }
  }
}
