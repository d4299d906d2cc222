/*
 * Checks how DecryptionUtils reads the salt: the named property's value is trimmed and
 * Base64-decoded, and absent properties or keys yield null instead of an exception.
 */
package edu.stanford.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

public class DecryptionUtilsTest
{
    @Test
    public void readsTheTrimmedSaltBase64Decoded() throws IOException
    {
        Properties properties = new Properties();
        // The surrounding spaces show that trimming happens before decoding, which would otherwise
        // fail or give different text.
        properties.setProperty("Salt", "  c2VjcmV0  ");

        assertEquals("secret", DecryptionUtils.readSaltFromPropertiesFile(properties, "Salt"));
    }

    @Test
    public void givesNullWithoutPropertiesOrKey() throws IOException
    {
        Properties other = new Properties();
        other.setProperty("Other", "c2VjcmV0");

        // A null Properties, an empty one, and one holding only another key all give null.
        assertNull(DecryptionUtils.readSaltFromPropertiesFile(null, "Salt"));
        assertNull(DecryptionUtils.readSaltFromPropertiesFile(new Properties(), "Salt"));
        assertNull(DecryptionUtils.readSaltFromPropertiesFile(other, "Salt"));
    }
}
