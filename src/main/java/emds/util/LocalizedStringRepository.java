package emds.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The English texts of the user interface and of messages, read once from
 * <code>emds/util/localized_strings.properties</code> on the class path.
 */
public final class LocalizedStringRepository
{
	private static final Properties STRINGS = load();

	private LocalizedStringRepository()
	{
	}

	private static Properties load()
	{
		Properties properties = new Properties();
		try (InputStream in = LocalizedStringRepository.class.getResourceAsStream("localized_strings.properties"))
		{
			if (in == null)
			{
				LogHelper.logError("LocalizedStringRepository: localized_strings.properties not found", null);
			}
			else
			{
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		catch (IOException e)
		{
			LogHelper.logError("LocalizedStringRepository: failed to read localized_strings.properties", e);
		}
		return properties;
	}

	/**
	 * @param key
	 *            the key of the text
	 * @return the text of the key, or the key itself when no text is known for it
	 */
	public static String get(String key)
	{
		return STRINGS.getProperty(key, key);
	}

	/**
	 * @param key
	 *            the key of a {@link MessageFormat} pattern
	 * @param args
	 *            the values of the pattern's placeholders <code>{0}</code>, <code>{1}</code>, ...
	 * @return the formatted text, or the key itself when no text is known for it
	 */
	public static String get(String key, Object[] args)
	{
		String pattern = STRINGS.getProperty(key);
		return pattern == null ? key : MessageFormat.format(pattern, args);
	}
}
