import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Description: Holds the labels and messages of the user interface, read from the
 * properties sets shipped with the classes (UIResources.properties for the default
 * English set, UIResources_chinese.properties and UIResources_japanese.properties).
 * The default set is read on first use; loadResources switches to another set.
 * Class Name: UIResources.java
 */
public class UIResources {

	/** Separator of the entries of an array value */
	private static final String ARRAY_SEPARATOR = "~";

	/** Name of the default set */
	private static final String BASE_NAME = "UIResources";

	/** The set in use */
	private static Properties resources = readResources(BASE_NAME + ".properties");

	/**
	 * Switches to the set of the given language ("chinese" or "japanese").
	 * The current set stays if the language has no set.
	 * @param language	- the language name, the suffix of the set's file name
	 */
	public static void loadResources(String language) {
		Properties loaded = readResources(BASE_NAME + "_" + language + ".properties");
		if (! loaded.isEmpty()) {
			resources = loaded;
		}
	}

	/**
	 * Returns the text of the given key, or the key itself when the set has no such key.
	 * @param key	- the key
	 * @return String	- the text
	 */
	public static String getString(String key) {
		return resources.getProperty(key, key);
	}

	/**
	 * Returns the entries of the given array key. The entries are written in one value,
	 * separated by '~'. A key that is not in the set gives a one-entry array of the key.
	 * @param key	- the key
	 * @return String[]	- the entries
	 */
	public static String[] getStringArray(String key) {
		return getString(key).split(ARRAY_SEPARATOR, -1);
	}

	/**
	 * Reads a set with UTF-8 encoding through this class's own class loader.
	 * @param name	- the resource name
	 * @return Properties	- the set read, empty if it could not be read
	 */
	private static Properties readResources(String name) {
		Properties props = new Properties();
		InputStream in = UIResources.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			System.out.println("UIResources: " + name + " not found");
			return props;
		}
		try {
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			System.out.println("UIResources: cannot read " + name + ": " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return props;
	}
}
