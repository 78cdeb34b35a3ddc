package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import phone.Midlet;

/**
 * Key/value text: one "key<separator>value" pair a line, key and value trimmed. Lines without the
 * separator are skipped.
 */
public final class IniFile
{
	private Hashtable	values	= new Hashtable();

	/**
	 * Reads a resource through Midlet.openResource, so it is unmasked with the resource key.
	 */
	public static IniFile load(final String name, final char separator)
	{
		return IniFile.parse(IniFile.read(Midlet.openResource(name), name), separator);
	}

	/**
	 * Reads a resource as stored: config.ini, which sets the resource key, is read before the key
	 * is known.
	 */
	public static IniFile loadRaw(final String name, final char separator)
	{
		return IniFile.parse(IniFile.read(Midlet.openRawResource(name), name), separator);
	}

	public static IniFile parse(final String text, final char separator)
	{
		final IniFile ini = new IniFile();
		int start = 0;
		while (start < text.length())
		{
			// Lines split on '\n' only; the trim below removes a trailing '\r'.
			int end = text.indexOf('\n', start);
			if (end == -1)
			{
				end = text.length();
			}
			final String line = text.substring(start, end);
			// Only the first separator splits the line, so "a=b=c" gives key "a" and value "b=c".
			final int split = line.indexOf(separator);
			if (split != -1)
			{
				// A repeated key keeps the last value.
				ini.values.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
			}
			start = end + 1;
		}
		return ini;
	}

	static String read(final InputStream in, final String name)
	{
		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int read;
			while ((read = in.read()) != -1)
			{
				bytes.write(read);
			}
			in.close();
			// The bytes are always decoded as UTF-8.
			return new String(bytes.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new RuntimeException("IniFile: can't read " + name + " " + e);
		}
	}

	/** The value, or null when the key is absent. */
	public final String get(final String key)
	{
		return (String) this.values.get(key);
	}

	/** The value; throws when the key is absent. */
	public final String getRequired(final String key)
	{
		final String value = (String) this.values.get(key);
		if (value == null)
		{
			throw new RuntimeException("IniFile: no key " + key);
		}
		return value;
	}

	/** The value as an int, or defaultValue when the key is absent. */
	public final int getInt(final String key, final int defaultValue)
	{
		final String value = (String) this.values.get(key);
		if (value == null)
		{
			return defaultValue;
		}
		// A value that is not a number throws NumberFormatException.
		return Integer.parseInt(value);
	}
}
