/*
 * Supplies the jasypt PBE password from a base64 "Salt" entry in salt.properties, found in the
 * folder named by a system property. Each getPassword call reloads that file into the shared salts
 * field, decodes the entry, stores it in the parent config and returns it. It yields null when the
 * location is unset or the entry is absent.
 */
package edu.stanford.encryption;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jasypt.encryption.pbe.config.SimplePBEConfig;

public class StanfordPBEConfig extends SimplePBEConfig
{
  private Properties salts = new Properties();
  private static final Logger LOGGER = Logger.getLogger(StanfordPBEConfig.class);
  private static final String SPRING_CONF_LOCATION = System.getProperty("edu.stanford.registry3.spring.conf.location");
  /**
   * Read once at class load; when the property is unset this becomes "null" plus a separator,
   * which loadSaltProperties never uses because it checks the location first.
   */
  private static final String SPRING_BASE = SPRING_CONF_LOCATION + File.separator;
  @Override
  public String getPassword()
  {
    String decodedPassword = null;
    try
    {
      // If the location is unset, salts keeps its earlier contents, empty at first, so the decoded
      // password is null.
      loadSaltProperties();
      decodedPassword = DecryptionUtils.readSaltFromPropertiesFile(salts, "Salt");

    } catch (UnsupportedEncodingException e)
    {
      LOGGER.error("Following exception happened while decoding salt: " + e.getMessage());

    }
    // Stores the result even when it is null.
    super.setPassword(decodedPassword);
    return decodedPassword;
  }

  public void loadSaltProperties()
  {
    if (SPRING_CONF_LOCATION != null && !SPRING_CONF_LOCATION.equals(""))
    {
      String saltPropertiesFile = SPRING_BASE + DecryptionUtils.SALT_PROPERTIES_NAME;
      LOGGER.info("Searching " + DecryptionUtils.SALT_PROPERTIES_NAME + " at location " + SPRING_BASE);
      try
      {
        salts = DecryptionUtils.readPropertiesFromFile(saltPropertiesFile);

      } catch (IOException ioException)
      {
         LOGGER.error(DecryptionUtils.SALT_PROPERTIES_NAME + " not found at location " + saltPropertiesFile + ". Decryption will not be done.");
      }

    }
    else
    {
      LOGGER.error("Please set property edu.stanford.registry3.spring.conf.location to location of conf folder. Value of this value is: " + SPRING_CONF_LOCATION);
    }
  }
}
