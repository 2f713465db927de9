/*
 * Turns each metadata bundle in the properties directory into an XML file that lists every key and
 * value for each configured locale. The locale list, output directory and properties directory
 * must be set, through the setters or main, before execute runs, and execute rejects any that is
 * missing. For each .uim or .vim file, the bundle's base name is taken, its .properties files are
 * found, and <base>.xmllocalizedproperties is rebuilt only when it is missing or older than one of
 * them. convertPropertiesToXml then loads the bundle per locale and streams PROPERTIES, LOCALE and
 * PROPERTY elements to the serializer.
 */
package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Generate the XML localized properties for a localized property bundle.
 */
public class LocalizedProperties2Xml extends Task {

  /**
   * Filled only by setLocaleList; its order is the order of LOCALE elements in the output.
   */
  private Vector<Locale> locales;
  private String outputDir;
  private String propertiesDir;

  /**
   * Set the output directory.
   *
   * @param s
   */
  public void setOutputDir(String s) {
    outputDir = s;
  }

  /**
   * Set the properties directory.
   *
   * @param s
   */
  public void setPropertiesDir(String s) {
    propertiesDir = s;
  }

  /**
   * Set the list of locales.
   *
   * @param s
   */
  public void setLocaleList(String s) {

    locales = new Vector<Locale>();
    // The root locale goes first, so each output file starts with a LOCALE whose language, country
    // and code are all empty.
    locales.add(new Locale("", ""));

    StringTokenizer stLocale = new StringTokenizer(s, ",");
    while (stLocale.hasMoreTokens()) {
      String localeString = stLocale.nextToken().trim();
      // Only the first two underscore parts are used, e.g. "fr_CA_X" gives language "fr" and
      // country "CA", "de" gives country "", and a blank token gives another root locale.
      StringTokenizer stLanguageCountry = new StringTokenizer(localeString, "_");

      String language;
      if (stLanguageCountry.hasMoreTokens()) {
        language = stLanguageCountry.nextToken();
      } else {
        language = "";
      }

      String country;
      if (stLanguageCountry.hasMoreTokens()) {
        country = stLanguageCountry.nextToken();
      } else {
        country = "";
      }

      locales.add(new Locale(language, country));
    }

  }

  /**
   * Main method for interactive (non-Ant) usage.
   *
   * <pre>
   * Usage:
   *   LocalizedProperties2Xml &lt;locale list&gt; &lt;outputDir&gt; &lt;propertiesDir&gt;
   * </pre>
   *
   * @param args
   */
  public static void main(String[] args) {

    // Arguments are taken in order: locale list, output directory, properties directory.
    if (args.length != 3) {
      throw new BuildException(
        "Usage: LocalizedProperties2Xml <locale> <outptDir> <propertiesDir>");
    }

    LocalizedProperties2Xml obj = new LocalizedProperties2Xml();
    obj.setLocaleList(args[0]);
    obj.setOutputDir(args[1]);
    obj.setPropertiesDir(args[2]);
    obj.execute();
  }

  /**
   * Execute the localized properties to XML file conversions for all metadata
   * files in the properties directory.
   *
   */
  @Override
  public void execute()
      throws BuildException {

    if (propertiesDir == null) {
      throw new BuildException("propertiesDir not set");
    }
    if (outputDir == null) {
      throw new BuildException("outputDir not set");
    }
    if (locales == null) {
      throw new BuildException("localeList not set");
    }

    File dirProperties = new File(propertiesDir);
    if (!dirProperties.exists() || !dirProperties.isDirectory()) {
      throw new BuildException(
        "propertiesDir '" + propertiesDir + "' not found.");
    }

    File dirOutput = new File(outputDir);
    // The result of mkdirs is not checked; the exists test after it covers both an existing and a
    // newly made directory.
    dirOutput.mkdirs();
    if (!dirOutput.exists()) {
      throw new BuildException(
        "Could not create directory '" + outputDir + "'.");
    }

    // The full listing is kept apart because the metadata filter below drops the .properties files
    // that each bundle's inputs are picked from.
    File[] inputPropertiesFiles = dirProperties.listFiles();
    File[] files = dirProperties.listFiles(new MetadataFilenameFilter());
    // The directory is known to exist here, so null means it could not be listed, and nothing is
    // generated.
    if (files == null) {
      return;
    }
    for (File file : files) {
      String filename = file.getName();
      // Base name is the text before the last dot, e.g. "Login.uim" gives "Login" and output
      // "Login.xmllocalizedproperties", while "a.b.vim" gives "a.b".
      int lastDot = filename.lastIndexOf('.');
      String fileprefix;
      if (lastDot >= 0) {
        fileprefix = filename.substring(0, lastDot);
      } else {
        fileprefix = filename;
      }

      // Create the output file
      File output = new File(dirOutput, fileprefix + ".xmllocalizedproperties");

      boolean outputRequired;

      // Find the input properties files for this bundle
      LocalizedPropertiesFilenameFilter lpff = new LocalizedPropertiesFilenameFilter(fileprefix);
      // For base "Login", this matches "Login.properties" and "Login_fr.properties" but not
      // "LoginX.properties".
      File[] inputPropertiesFilesForBundle = lpff.filter(inputPropertiesFiles);

      // With no properties files, any old output is deleted and nothing new is written.
      if (inputPropertiesFilesForBundle.length == 0) {
        // No output required
        outputRequired = false;
        if (output.exists()) {
          output.delete();
        }

      } else if (!output.exists()) {
        // Output required
        outputRequired = true;
      } else {
        // Only output if the output file is older than one of the input files
        outputRequired = false;
        // One newer input is enough, e.g. output time 100 with inputs at 90 and 120 triggers a
        // rebuild at 120.
        for (File inputPropertiesFile : inputPropertiesFilesForBundle) {
          if (output.lastModified() < inputPropertiesFile.lastModified()) {
            outputRequired = true;
            break;
          }
        }
      }

      if (outputRequired) {
        OutputFormat of = new OutputFormat();

        EncodingInfo ei = new EncodingInfo("ISO-8859-1", null, 255);
        of.setEncoding(ei);

        System.out.println(
          "Creating output file '" + output.getAbsolutePath() + "'");
        FileOutputStream fos;
        try {
          fos = new FileOutputStream(output);
        } catch (FileNotFoundException e) {
          throw new BuildException(e);
        }

        XMLSerializer xs = new XMLSerializer(fos, of);

        try {
          convertPropertiesToXml(xs, fileprefix);
          fos.close();
        } catch (SAXException e) {
          throw new BuildException(e);
        } catch (IOException e) {
          throw new BuildException(e);
        }
      }
    }

  }

  /**
   * clientPageName is the base name given to ResourceBundle.getBundle; if no bundle is found it
   * throws MissingResourceException, which is not caught here and ends execute.
   */
  private void convertPropertiesToXml(XMLSerializer xs, String clientPageName)
      throws SAXException {
    xs.startDocument();

    String PROPERTIES = "PROPERTIES";
    String CODE = "code";
    String COUNTRY = "country";
    String LANGUAGE = "language";
    String NAME = "name";
    String VALUE = "value";
    String LOCALE = "LOCALE";
    String PROPERTY = "PROPERTY";

    xs.startElement(PROPERTIES, null);

    Enumeration<Locale> enumLocales = locales.elements();
    while (enumLocales.hasMoreElements()) {

      Locale locale = enumLocales.nextElement();
      AttributesImpl localeAttributes = new AttributesImpl();

      String language = locale.getLanguage();
      String country = locale.getCountry();
      // Code is the language alone or language_country, e.g. "fr" and "CA" give "fr_CA"; the root
      // locale gives "".
      String code = language;

      if (country.length() > 0) {
        code += '_';
        code += country;
      }

      localeAttributes.addAttribute("", "", LANGUAGE, "", language);
      localeAttributes.addAttribute("", "", COUNTRY, "", country);
      localeAttributes.addAttribute("", "", CODE, "", code);

      xs.startElement("", "", LOCALE, localeAttributes);

      // getBundle falls back to a parent or default-locale bundle when there is no exact match, so
      // one locale may repeat another's values.
      ResourceBundle resourceBundle = ResourceBundle.getBundle(clientPageName,
        locale);

      // getKeys also returns keys inherited from parent bundles, so each LOCALE lists the whole
      // resolved key set, in no set order.
      Enumeration<String> enumProperties = resourceBundle.getKeys();
      while (enumProperties.hasMoreElements()) {
        String name = enumProperties.nextElement();
        String value = resourceBundle.getString(name);

        AttributesImpl propertyAttributes = new AttributesImpl();
        propertyAttributes.addAttribute("", "", NAME, "", name);
        propertyAttributes.addAttribute("", "", VALUE, "", value);

        // catches SAXException - happens when the property file contains
        // characters that cannot be serialized.
        try {
          // Name and value go out as attributes of an otherwise empty PROPERTY element.
          xs.startElement("", "", PROPERTY, propertyAttributes);
        } catch (SAXException e) {

          e.printStackTrace();
          System.out.println(" ");
          System.out.print("*** Exception Occured ****");
          System.err
            .print("The " + clientPageName + ".properties file in the "
              + "webclient/components directory contains an invalid "
              + "character. It should be modified and formatted correctly");
          // The wrapped exception reaches execute, which turns it into a BuildException and stops
          // the build.
          throw new SAXException(e);

        }
        xs.endElement(PROPERTY);

      }
      xs.endElement(LOCALE);
    }
    xs.endElement(PROPERTIES);
    xs.endDocument();

  }

}
