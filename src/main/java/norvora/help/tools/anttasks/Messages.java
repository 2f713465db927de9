package norvora.help.tools.anttasks;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized texts of the generated help, read from the resource bundle
 * norvora.help.tools.anttasks.messages.
 */
public final class Messages {

  private static final String BUNDLE_NAME = "norvora.help.tools.anttasks.messages"; //$NON-NLS-1$

  /**
   * Private constructor - this class is never instantiated.
   */
  private Messages() {
  }

  /**
   * Returns the text of a key for a locale, falling back to the base bundle.
   *
   * @param key message key
   * @param locale locale of the text
   *
   * @return the text of the key
   */
  public static String getString(String key, Locale locale) {
    // A key missing from this bundle and its parents throws MissingResourceException instead of
    // returning null. A locale with no bundle of its own falls back to the base bundle.
    return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
  }

}
