/*
 * Checks that StanfordPBEConfig takes its Jasypt password from the Salt entry of salt.properties
 * in the configured folder. It does this both through a real decryption and by rewriting the file
 * between calls. Both tests write to the same folder.
 */
package edu.stanford.encryption;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Test;

/** The build file sets edu.stanford.registry3.spring.conf.location to target/test-conf for the test JVM. */
public class StanfordPBEConfigTest
{
    /**
     * Read once per test instance; if the system property is unset, new File gets null and the
     * test class fails to construct.
     */
    private final File confFolder = new File(System.getProperty("edu.stanford.registry3.spring.conf.location"));

    @Test
    public void jasyptEncryptorDecryptsWithTheSaltOfTheConfFolder() throws IOException
    {
        // The folder may not exist before the first test runs; mkdirs does nothing when it already
        // exists.
        confFolder.mkdirs();
        DecryptDataTest.writeSalt(confFolder, DecryptDataTest.PASSWORD);
        String encrypted = DecryptDataTest.encrypt("db password", DecryptDataTest.PASSWORD, "PBEWithMD5AndDES");

        StanfordPBEConfig config = new StanfordPBEConfig();
        config.setAlgorithm("PBEWithMD5AndDES");
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setConfig(config);

        // ENC( is four characters, so substring(4, length - 1) strips it and the closing
        // parenthesis, leaving the bare ciphertext Jasypt expects.
        assertEquals("db password", encryptor.decrypt(encrypted.substring(4, encrypted.length() - 1)));
    }

    @Test
    public void getPasswordRereadsTheSaltFile() throws IOException
    {
        confFolder.mkdirs();
        // The config is built before either salt is written, and each call returns the latest
        // value, so the file is read on every getPassword call rather than once.
        StanfordPBEConfig config = new StanfordPBEConfig();

        DecryptDataTest.writeSalt(confFolder, "first");
        assertEquals("first", config.getPassword());
        DecryptDataTest.writeSalt(confFolder, "second");
        assertEquals("second", config.getPassword());
    }
}
