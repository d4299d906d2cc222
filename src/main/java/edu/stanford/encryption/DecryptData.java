package edu.stanford.encryption;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.jasypt.intf.service.JasyptStatelessService;

/**
 * This class checks to see if property value is encrypted by prefix and suffix ENC(xxx). If so,it decrypts this value.
 */
public class DecryptData
{
    private static final Logger LOGGER = Logger.getLogger(DecryptData.class);

    private static final String DEFAULT_DECRYPTION_ALGORITHM = "PBEWithMD5AndDES";


    /**
     * Looks for encrypted value by looking up the key on the property file. Value starting with ENC( and ending with
     * ) is considered encrypted.
     * In that case, salt value is searched at the location salt.properties. The salt value there is base64 encoded; it is decoded
     *  and used in the decryption algorithm, 'PBEWithMD5AndDES' by default.
     *
     * @param propertiesFile
     *            property file which may contain encrypted value.
     * @param propertyName
     *            name of property name to look for.
     * @param applicationName
     *            name of application; not used. Salt file is supposed to be present at same location as the property file.
     * @param decryptionAlgorithm
     *            algorithm to use to decrypt value
     * @return decrypted property value.
     * @throws IOException
     *             random IO exception.
     */
    public String getDecryptedValue(String propertiesFile, String propertyName, String applicationName, String decryptionAlgorithm)
            throws IOException
    {
        // Empty string, never null, is returned when the path or name is blank, the file yields no
        // properties, the value is blank, or the value is encrypted but no salt is found.
        String decryptedValue = StringUtils.EMPTY;
        if (StringUtils.isNotBlank(propertiesFile) && StringUtils.isNotBlank(propertyName))
        {
            Properties allProperties = DecryptionUtils.readPropertiesFromFile(propertiesFile);
            if (allProperties != null && !allProperties.isEmpty())
            {
                String rawPropertyValue = allProperties.getProperty(propertyName);
                if (StringUtils.isNotBlank(rawPropertyValue))
                {
                    // Only a value that both starts with "ENC(" and ends with ")" is decrypted;
                    // anything else, such as "ENC(abc", is returned exactly as read.
                    if (rawPropertyValue.startsWith(DecryptionUtils.ENCRYPTED_VALUE_PREFIX) && rawPropertyValue.endsWith(DecryptionUtils.ENCRYPTED_VALUE_SUFFIX))
                    {
                        // The salt file is read only for encrypted values, so plain values need no
                        // salt.properties.
                        String salt = getSalt(propertiesFile);
                        if (StringUtils.isNotBlank(salt))
                        {
                            //decrypt the property value
                            String encryptedValue = rawPropertyValue.substring(DecryptionUtils.ENCRYPTED_VALUE_PREFIX.length(),
                                    rawPropertyValue.length());
                            // Drops the closing ")": for "ENC(xyz)" the first substring leaves
                            // "xyz)" and this leaves "xyz".
                            encryptedValue = encryptedValue.substring(0, encryptedValue.length()-1);
                            JasyptStatelessService service = new JasyptStatelessService();
                            // The decoded salt is passed as the password. Only the algorithm is
                            // set, and every other setting is left null.
                            decryptedValue = service.decrypt(encryptedValue, salt, null, null,
                                    StringUtils.isNotBlank(decryptionAlgorithm) ? decryptionAlgorithm : DEFAULT_DECRYPTION_ALGORITHM, null, null, null, null, null, null, null,
                                    null, null, null, null, null, null, null, null, null, null);
                        }
                    }
                    else
                    {
                        decryptedValue = rawPropertyValue;
                    }
                }
            }
        }
        return decryptedValue;
    }

    /**
     * Checks the whole properties file for encrypted values. A property value starting with ENC( and ending with )
     * is decrypted. The decrypted value is set to same key in the properties file.
     *
     * @param propertiesFile
     *            property file for which salt needs to searched.
     * @param decryptionAlgorithm
     *            algorithm to use to decrypt value
     * @return property object with all the decrypted values in place. If no salt is found, all values are left
     * unchanged.
     * @throws IOException
     *             random IO exception.
     */
    public Properties getDecryptedPropertiesFile(String propertiesFile, String decryptionAlgorithm) throws IOException
    {

        LOGGER.info("DecryptData--> getDecryptedPropertiesFile() called with property file " + propertiesFile + " and algorithm " + decryptionAlgorithm);

        // Throws IllegalArgumentException for a null or empty path.
        Validate.notEmpty(propertiesFile, "Properties file path needs to be passed.");
        Properties allProperties = DecryptionUtils.readPropertiesFromFile(propertiesFile);
        // An unreadable or missing file comes back as empty Properties rather than an exception,
        // so it is rejected here.
        Validate.notEmpty(allProperties, "Properties file " + propertiesFile + " is null or empty.");
        // The salt is read once and reused for every value in the file.
        String salt = getSalt(propertiesFile);

        if (LOGGER.isDebugEnabled())
        { LOGGER.debug("DecryptData--> salt is: " + (salt == null ? "null" : "[present]")); }

        // Without a salt, the properties are returned unchanged and encrypted values keep their
        // ENC(...) text.
        if (StringUtils.isNotBlank(salt))
        {
            //now iterate over all the properties and wherever encrypted value is found, decrypt that now
            Iterator<Object> iterator = allProperties.keySet().iterator();
            while (iterator.hasNext())
            {
                // Properties loaded from a file hold only String keys.
                String key = (String) iterator.next();
                String value = allProperties.getProperty(key);

                if (LOGGER.isDebugEnabled())
                { LOGGER.debug("DecryptData--> before decryption key: " + key + " value: " + value); }
                if (StringUtils.isNotBlank(value) && value.startsWith(DecryptionUtils.ENCRYPTED_VALUE_PREFIX)
                        && value.endsWith(DecryptionUtils.ENCRYPTED_VALUE_SUFFIX))
                {
                    value = value.substring(DecryptionUtils.ENCRYPTED_VALUE_PREFIX.length(), value.length());
                    value = value.substring(0, value.length()-1);
                    JasyptStatelessService service = new JasyptStatelessService();
                    String decryptedValue = service.decrypt(value, salt, null, null,
                            StringUtils.isNotBlank(decryptionAlgorithm) ? decryptionAlgorithm : DEFAULT_DECRYPTION_ALGORITHM, null, null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null);

                    // Only existing keys are replaced, so the key set is not structurally changed
                    // while it is being iterated.
                    allProperties.setProperty(key, decryptedValue);
                }
            }
        }
        return allProperties;
    }

    /**
     * returns salt if it is available in salt.properties or null otherwise.
     *
     * @param propertiesFile
     *            property file for which salt needs to searched.
     * @return String salt value or null if not found.
     * @throws IOException
     *             unlikely input output exception
     */
    private String getSalt(String propertiesFile) throws IOException
    {
        // The path may be null. The read failure is then swallowed, the Properties come back
        // empty, and the salt is null.
        Properties salts = DecryptionUtils.readPropertiesFromFile(getSaltPropertiesPath(propertiesFile));
        // The key "Salt" is case sensitive.
        return DecryptionUtils.readSaltFromPropertiesFile(salts, "Salt");

    }

    /**
     * Assuming that salt.properties file is in same folder as the source property file. This method gets that path
     * for the salt property file.
     *
     * @param propertiesFile
     *            property file for which salt is being searched.
     * @return path of salt.properties file or null if not found.
     */
    private String getSaltPropertiesPath(String propertiesFile)
    {
        String saltPropertiesFile = null;
        File appFile = new File(propertiesFile);
        // A salt path is built only beside a file that exists; otherwise null is returned.
        if (appFile.exists())
        {
            File parentFolder = appFile.getParentFile();
            // A bare relative name such as "app.properties" has no parent, so no salt path is
            // built.
            if (parentFolder != null && parentFolder.isDirectory())
            {
                saltPropertiesFile = parentFolder.getPath() + File.separator
                        + DecryptionUtils.SALT_PROPERTIES_NAME;
            }
        }

        return saltPropertiesFile;
    }

}
