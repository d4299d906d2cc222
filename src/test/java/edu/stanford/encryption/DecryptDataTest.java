/*
 * Tests DecryptData against temporary properties files. Values are encrypted with Jasypt using a
 * known password. That password is also stored Base64-encoded as Salt in a salt.properties written
 * beside the file. The tests cover the single-value lookup, whole-file decryption, the chosen
 * algorithm, and the results for blank input, a missing key, a missing salt file and a missing
 * file.
 */
package edu.stanford.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecryptDataTest
{
    /**
     * Serves as both the encryption password and, through writeSalt, the Salt entry, so the code
     * under test recovers the same password from the salt file.
     */
    static final String PASSWORD = "s3cret-Salt";

    /**
     * Each test gets a fresh directory that is deleted afterwards, so a salt file written by one
     * test cannot leak into another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DecryptData decryptData = new DecryptData();

    static String encrypt(String text, String password, String algorithm)
    {
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setPassword(password);
        encryptor.setAlgorithm(algorithm);
        // The ENC( prefix and ) suffix mark a value as encrypted in the files under test.
        return "ENC(" + encryptor.encrypt(text) + ")";
    }

    static void writeSalt(File folder, String password) throws IOException
    {
        // Decoding this value after trimming, as readSaltFromPropertiesFile does, gives back the
        // password string.
        write(new File(folder, "salt.properties"),
                "Salt=" + Base64.encodeBase64String(password.getBytes(StandardCharsets.US_ASCII)));
    }

    static String write(File file, String... lines) throws IOException
    {
        // Writes one line per argument and replaces any existing file; the path is returned
        // because the API under test takes path strings.
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file.getPath();
    }

    private String appFile(File dir) throws IOException
    {
        // Covers two encrypted values, a plain value and a value that starts with ENC( but has no
        // closing parenthesis.
        return write(new File(dir, "app.properties"),
                "secret=" + encrypt("top secret", PASSWORD, "PBEWithMD5AndDES"),
                "other=" + encrypt("other secret", PASSWORD, "PBEWithMD5AndDES"),
                "plain=hello",
                "open=ENC(abc");
    }

    @Test
    public void decryptsAnEncryptedValueAndReturnsOthersAsRead() throws IOException
    {
        writeSalt(folder.getRoot(), PASSWORD);
        String file = appFile(folder.getRoot());

        assertEquals("top secret", decryptData.getDecryptedValue(file, "secret", "app", null));
        assertEquals("hello", decryptData.getDecryptedValue(file, "plain", "app", null));
        // Lacking the closing parenthesis, this value is not treated as encrypted and comes back
        // as written.
        assertEquals("ENC(abc", decryptData.getDecryptedValue(file, "open", "app", null));
    }

    @Test
    public void givesEmptyStringForBlankArgumentsAbsentKeyOrMissingSalt() throws IOException
    {
        // No salt file is written here, so only the last assertion depends on the missing salt;
        // the first three give empty for their own reasons.
        String file = appFile(folder.getRoot());

        assertEquals("", decryptData.getDecryptedValue("", "secret", "app", null));
        // A key of only whitespace counts as blank.
        assertEquals("", decryptData.getDecryptedValue(file, " ", "app", null));
        assertEquals("", decryptData.getDecryptedValue(file, "absent", "app", null));
        assertEquals("", decryptData.getDecryptedValue(file, "secret", "app", null));
    }

    @Test
    public void decryptsWithTheAlgorithmPassedIn() throws IOException
    {
        writeSalt(folder.getRoot(), PASSWORD);
        String file = write(folder.newFile("strong.properties"),
                "secret=" + encrypt("triple", PASSWORD, "PBEWithSHA1AndDESede"));

        // The fourth argument picks the algorithm, so a value encrypted with PBEWithSHA1AndDESede
        // decrypts only when that name is passed.
        assertEquals("triple", decryptData.getDecryptedValue(file, "secret", "app", "PBEWithSHA1AndDESede"));
    }

    @Test
    public void decryptsEveryEncryptedValueOfTheFile() throws IOException
    {
        writeSalt(folder.getRoot(), PASSWORD);

        Properties properties = decryptData.getDecryptedPropertiesFile(appFile(folder.getRoot()), null);

        assertEquals("top secret", properties.getProperty("secret"));
        assertEquals("other secret", properties.getProperty("other"));
        assertEquals("hello", properties.getProperty("plain"));
        assertEquals("ENC(abc", properties.getProperty("open"));
    }

    @Test
    public void leavesEveryValueUnchangedWithoutSalt() throws IOException
    {
        String file = appFile(folder.getRoot());

        Properties properties = decryptData.getDecryptedPropertiesFile(file, null);

        // Without salt the whole-file result equals a plain read, so ENC(...) values stay wrapped
        // rather than being dropped or blanked.
        assertEquals(DecryptionUtils.readPropertiesFromFile(file), properties);
    }

    @Test
    public void rejectsAnEmptyPathOrMissingFile()
    {
        // Unlike getDecryptedValue, which answers blank input with an empty string, the whole-file
        // method throws for an empty path or a file that does not exist.
        assertThrows(IllegalArgumentException.class, () -> decryptData.getDecryptedPropertiesFile("", null));
        assertThrows(IllegalArgumentException.class,
                () -> decryptData.getDecryptedPropertiesFile(new File(folder.getRoot(), "none.properties").getPath(), null));
    }
}
