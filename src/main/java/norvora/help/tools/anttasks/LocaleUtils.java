package norvora.help.tools.anttasks;

import java.util.Locale;

/**
 * Utility class for parsing locale information.
 */
public final class LocaleUtils {

  /**
   * Private constructor - this class is never instantiated.
   */
  private LocaleUtils() {
  }

  /**
   * Parse a locale code and return the corresponding Locale object. Locale
   * code is in the following format:<br>
   * <blockquote> L L [ _ C C [_ {VL}{1->N} ]] </blockquote> where:<br>
   * <br>
   * L : Language code (lower case)<br>
   * C : Country/Region code (upper case)<br>
   * {VL}{1->N} : Dialect and/or Client ID (upper case)<br>
   * <br>
   * If specified locale is null, or has too few characters, null is
   * returned. <br>
   *
   * @param localeCode
   * locale code
   *
   * @return parsed locale or null if localeCode is invalid
   */
  public static Locale parseLocale(String localeCode) {

    Locale locale = null;
    if (localeCode != null) {

      String code = localeCode.trim();

      // Codes shorter than two characters yield null; the language is always the first two
      // characters.
      if (code.length() >= 2) {

        int us1 = code.indexOf('_');
        if (us1 == -1) {
          // No UNDERSCORE seen so far - assume code is the 2 letter
          // language component.
          locale = new Locale(code.substring(0, 2));
        } else if (us1 >= 2 && us1 < (code.length() - 2)) {

          // Found a UNDERSCORE in the correct place - ensure it is either
          // the only underscore in the locale code, or the next underscore
          // occurs 2 or more indices after us1.
          int us2 = code.indexOf('_', us1 + 1);
          // A second underscore directly after a one-character country, as in "en_G_X", means no
          // usable country, so only the language is kept.
          if (us2 == -1 || us2 > us1 + 2) {
            // Extract language and country components.
            locale = new Locale(code.substring(0, 2),
              code.substring(us1 + 1, us1 + 3));

          } else {
            // Only language component found - assume code is the 2
            // letter language component.
            locale = new Locale(code.substring(0, 2));

          }
        } else if (us1 >= 2) {
          // If US1 found, but the underscore is too close to the end of the
          // string to be meaningful, then assume code is the 2 letter
          // language component.
          locale = new Locale(code.substring(0, 2));
        }
      }

    }
    return locale;
  }

}
