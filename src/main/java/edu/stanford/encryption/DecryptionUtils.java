package edu.stanford.encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Utility class used for jasypt processing
 */
public final class DecryptionUtils {
  private static final Logger LOGGER = Logger
      .getLogger(DecryptionUtils.class);
  /**
   * The decoded salt bytes are turned into text as US-ASCII.
   */
  private static final String SALT_CHARSET = "US-ASCII";
  public static final String ENCRYPTED_VALUE_PREFIX = "ENC(";
  public static final String ENCRYPTED_VALUE_SUFFIX = ")";
  public static final String ENCRYPTABLE_PROPERTY_PLACEHOLDER = "#####";
  public static final String SALT_PROPERTIES_NAME = "salt.properties";

  private DecryptionUtils() {
  }

  /**
   * takes base64 encoded string that represents a byte[] of the final salt and translates it into a string readable
   * text
   *
   * @param encodedString
   *     encoding source
   * @return String representing readable form of the encoded string
   */
  public static String doBase64Decoding(String encodedString) throws UnsupportedEncodingException {
    Base64 base64 = new Base64();

    // Surrounding whitespace is trimmed by the caller before decoding.
    byte[] decodedBytes = base64.decode(encodedString.getBytes());

    //the decoded salt is a text string, representing a byte array that will then go into the decryption algorithm
    return new String(decodedBytes, DecryptionUtils.SALT_CHARSET);
  }

  /**
   * Read properties from a properties file into a Properties object
   *
   * @param propertyFilePath
   *     path of the properties file
   * @return a Properties object that contains the properties from the file, empty if the file could not be read
   */
  public static Properties readPropertiesFromFile(String propertyFilePath) throws IOException
  {
    Properties properties = new Properties();
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(propertyFilePath);
      properties.load(inputStream);

    } catch (Exception e) {
      // Any failure, including a missing file or a null path, is logged and swallowed. The caller
      // gets empty Properties, so this method never throws IOException.
      LOGGER.warn("Following exception happened while reading file " + propertyFilePath + e.getMessage());
    } finally {
      if (inputStream != null) {
        try
        {
          // A close failure is ignored because the properties are already loaded.
          inputStream.close();
        }
        catch(IOException e)
        {}
      }
    }
    return properties;
  }

  /**
   * Returns null when the properties are null or empty, or when the key is absent; otherwise
   * returns the trimmed value, base64-decoded.
   */
  public static String readSaltFromPropertiesFile(Properties properties, String saltPropertyName) throws UnsupportedEncodingException {
    String decodedPassword = null;
    if (properties != null && !properties.isEmpty()) {
      String encodedPassword = properties.getProperty(saltPropertyName);
      if (encodedPassword != null) {
        encodedPassword = encodedPassword.trim();
        decodedPassword = doBase64Decoding(encodedPassword);
      }
    }
    return decodedPassword;
  }


}
