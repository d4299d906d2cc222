/*
 * Runs two decryption routes over the same properties file and prints the results, so their output
 * can be compared. The DecryptData route asks for one value, or for the whole decrypted file when
 * no name is given. The Jasypt route loads the file into EncryptableProperties, which decrypts
 * ENC(...) values when they are read. Both routes share print.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;

import edu.stanford.encryption.DecryptData;
import edu.stanford.encryption.StanfordPBEConfig;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.EncryptableProperties;

/**
 * Prints a properties file's values decrypted, first through DecryptData, then through Jasypt with
 * StanfordPBEConfig. Arguments: the properties file, then an optional property name.
 * The second route reads salt.properties from -Dedu.stanford.registry3.spring.conf.location=FOLDER.
 */
public class DecryptExample
{
    public static void main(String[] args) throws Exception
    {
        String file = args[0];
        // A null name means every property is printed; at least one argument, the file path, is
        // required.
        String name = args.length > 1 ? args[1] : null;
        DecryptData decryptData = new DecryptData();

        System.out.println("DecryptData:");
        if (name != null)
        {
            // The null third and fourth arguments leave DecryptData to its defaults; the tests
            // show that a null algorithm decrypts PBEWithMD5AndDES values.
            System.out.println(name + "=" + decryptData.getDecryptedValue(file, name, null, null));
        }
        else
        {
            print(decryptData.getDecryptedPropertiesFile(file, null), null);
        }

        StanfordPBEConfig config = new StanfordPBEConfig();
        // Must match the algorithm the values were encrypted with, or Jasypt fails when
        // getProperty decrypts them.
        config.setAlgorithm("PBEWithMD5AndDES");
        StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
        encryptor.setConfig(config);
        Properties properties = new EncryptableProperties(encryptor);
        try (InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        System.out.println("Jasypt with StanfordPBEConfig:");
        // Passing name here filters the same way the first route did, so both sections list the
        // same keys.
        print(properties, name);
    }

    private static void print(Properties properties, String name)
    {
        // The TreeSet sorts the keys, so output order is stable and both sections line up key by
        // key.
        for (String key : new TreeSet<>(properties.stringPropertyNames()))
        {
            if (name == null || name.equals(key))
            {
                System.out.println(key + "=" + properties.getProperty(key));
            }
        }
    }
}
