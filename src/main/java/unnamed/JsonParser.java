/*
 * Loads JSON text from a String, InputStream or byte array and parses it in the constructor into a
 * JSONArray or JSONObject, chosen by the first character. Parse errors are logged and leave the
 * parsed value null. getJsonArray parses the stored text again on every call and throws
 * JSONException if it is not an array.
 */
package unnamed;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
	// json字符串
	private String json;

	public JsonParser(Object o)
	{
		setSource(o);
        parse();
	}

	public JSONArray getJsonArray() throws JSONException {
		return new JSONArray(this.json);
	}

	private void setSource(Object o)
	{
		if (o instanceof String)
		{
            json = o.toString();
		}
		else if (o instanceof InputStream)
		{
            json = readStream((InputStream) o);
		}
		else if (o instanceof byte[])
		{
            // new String(byte[]) decodes with the platform default charset.
            json = new String((byte[]) o);
		}
		else
		{
			throw new IllegalArgumentException("UnKnow Type for Json");
		}
	}

	private String readStream(InputStream in)
	{
		// The stream is read one byte at a time into a 1 MB buffer. A read error is logged and the
		// text gathered so far is returned.
		final int LENGTH = 1024 * 1024;
		byte[] container = new byte[LENGTH];
		int b;
		int position = 0;
		StringBuffer str = new StringBuffer();
		try
		{
			while ((b = in.read()) != -1)
			{
				// Appends each full 1 MB block. The final append uses only the bytes
				// read into the buffer since the last block.
				if (position < LENGTH)
				{
					container[position] = (byte) b;
					position++;
				}
				else
				{
					str.append(new String(container));
					container[0] = (byte) b;
					position = 1;
				}
			}
			if (position > 0)
			{
				str.append(new String(container, 0, position));
			}
		}
		catch (Exception e)
		{
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return str.toString();
	}

    private Object parsed;

	private Object parse()
	{
		try
		{

			// Empty text throws IllegalArgumentException out of the constructor, since only
			// JSONException is caught. Text starting with anything else, such as leading
			// whitespace, passes both checks and returns null.
			if (json.length() < 1)
			{
				throw new IllegalArgumentException("Original Data is null");
			}

			if (json.startsWith("["))
			{
				return parsed = new JSONArray(json);
			}

			if (json.startsWith("{"))
			{
				return parsed = new JSONObject(json);
			}
		}
		catch (JSONException e1)
		{
			Logger.error(AppConfig2.logTag, e1.getMessage(), e1);
		}
		return null;
	}

}
