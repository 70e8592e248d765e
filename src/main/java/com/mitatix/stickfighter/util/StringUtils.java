/*
 * Stateless string helpers for escaping XML entities, turning a user-supplied name into a file
 * path that does not collide with an existing file, and building a two-colour caption and title
 * label.
 */
package com.mitatix.stickfighter.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.File;

public class StringUtils {

  private static final String[] FileNameReservedCharacters = {
      "|", "\\", "?", "*", "<", "\"", ":", ">",
      "+", "[", "]", "/", "'", "#", "~", "!", "@", "$", "%",
      "^", "&", "*", "(", ")", "+", ","
  };

  private StringUtils() {
  }

  /**
   * Replaces & first so that the ampersands added by the later entities are not escaped a second
   * time; for example, "<" becomes "&lt;", not "&amp;lt;".
   */
  public static String xmlEncode(String source) {
    String result = source.replace("&", "&amp;")
        .replace(">", "&gt;")
        .replace("<", "&lt;")
        .replace("\"", "&quot;");
    return result;
  }

  /**
   * Joins the parts by plain concatenation, so basePath must end with a separator and extension
   * must include its dot; only letters, digits, underscore and hyphen survive in the name.
   */
  public static String convertToValidFilePath(String basePath, String fileName, String emptyFileName, String extension) {
    // remove disallowed characters
    fileName = fileName.replaceAll("[^A-Za-z0-9_-]", "");

    // fall back to the default name if nothing is left
    if (TextUtils.isEmpty(fileName)) {
      fileName = emptyFileName;
    }

    int tries = 0;
    String duplicateHandler = "";
    File file = new File(basePath + fileName + duplicateHandler + extension);
    // Probes the disk for a free name by appending a counter: if "clip.png" and "clip (1).png"
    // both exist, the result is "clip (2).png".
    while (file.exists()) {
      duplicateHandler = String.format(" (%s)", ++tries);
      file = new File(basePath + fileName + duplicateHandler + extension);
    }

    return basePath + fileName + duplicateHandler + extension;
  }

  /**
   * When title is non-empty, a newline separates caption and title, and neither colour span covers
   * it; for example, caption "Edit" and title "Walk" are coloured over 0–4 and 5–9.
   */
  public static Spannable getActionModeText(String titleCaption, int titleCaptionColor, String title, int titleColor) {
    Spannable selectionTitle;
    if (title != null && title.length() > 0) {
      selectionTitle = new SpannableString(titleCaption + "\n" + title);
      selectionTitle.setSpan(new ForegroundColorSpan(titleCaptionColor), 0, titleCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      selectionTitle.setSpan(new ForegroundColorSpan(titleColor), titleCaption.length() + 1, selectionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      selectionTitle = new SpannableString(titleCaption);
      selectionTitle.setSpan(new ForegroundColorSpan(titleCaptionColor), 0, titleCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return selectionTitle;

  }

}
