package emds.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes strings and serializable objects to data streams and reads them back. Each value is a
 * length (int, -1 for null) followed by that many bytes: UTF-8 for strings, Java serialization for
 * objects.
 */
public final class StreamHelper
{
	private StreamHelper()
	{
	}

	/**
	 * @param out
	 *            the stream to write to
	 * @param value
	 *            the string, may be null
	 * @throws IOException
	 *             when writing fails
	 */
	public static void writeString(DataOutputStream out, String value) throws IOException
	{
		writeBytes(out, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @param in
	 *            the stream to read from
	 * @return the string written by {@link #writeString}, null when null was written
	 * @throws IOException
	 *             when reading fails or the stream ends early
	 */
	public static String readString(DataInputStream in) throws IOException
	{
		byte[] data = readBytes(in);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * @param out
	 *            the stream to write to
	 * @param value
	 *            the object, serializable, may be null
	 * @throws IOException
	 *             when writing or serializing fails
	 */
	public static void writeObject(DataOutputStream out, Object value) throws IOException
	{
		byte[] data = null;
		if (value != null)
		{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut = new ObjectOutputStream(bOut);
			oOut.writeObject(value);
			oOut.close();
			data = bOut.toByteArray();
		}
		writeBytes(out, data);
	}

	/**
	 * @param in
	 *            the stream to read from
	 * @return the object written by {@link #writeObject}, null when null was written
	 * @throws IOException
	 *             when reading fails, the stream ends early or the object's class is not found
	 */
	public static Object readObject(DataInputStream in) throws IOException
	{
		byte[] data = readBytes(in);
		if (data == null)
		{
			return null;
		}
		ObjectInputStream oIn = new ObjectInputStream(new ByteArrayInputStream(data));
		try
		{
			return oIn.readObject();
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException("Class of the stored object not found: " + e.getMessage(), e);
		}
		finally
		{
			oIn.close();
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] data) throws IOException
	{
		if (data == null)
		{
			out.writeInt(-1);
			return;
		}
		out.writeInt(data.length);
		out.write(data);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}
}
