/*
 * Turns objects into Java serialization bytes and back, optionally through gzip, and reads whole
 * text streams. Deserialization can restrict which class names may appear, using a Filter
 * consulted for each class descriptor before that class is loaded. Bytes must be read with the
 * same compressed flag they were written with.
 */
package org.fenrenex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.util.filter.Filter;

public class ObjectCodec {

	/**
	 * Creates an serialized version of an object.
	 * 
	 * @param result
	 *            result to serialize
	 * @return bytes making up the serialized object
	 */
	public static byte[] serialize(Object result, boolean compressed) throws IOException {
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		ObjectOutputStream os;
		if (compressed) {
			os = new ObjectOutputStream(new GZIPOutputStream(bas));
		} else {
			os = new ObjectOutputStream(bas);
		}
		os.writeObject(result);
		// Closing before toByteArray flushes the object stream and, when compressed, writes the
		// gzip trailer; reading the bytes earlier would give truncated data.
		os.close();
		return bas.toByteArray();
	}

	/**
	 * Deserializes an object.
	 * 
	 * @param data
	 *            serialized bytes
	 * @return deserialized object
	 */
	public static Object deserialize(byte[] data, boolean compressed) throws IOException {
		return deserialize(data, compressed, null);
	}

	/**
	 * Deserializes an object made only of the classes whose names the filter accepts; a null
	 * filter accepts every class.
	 */
	public static Object deserialize(byte[] data, boolean compressed, final Filter<String> classFilter)
			throws IOException {
		ByteArrayInputStream bas = new ByteArrayInputStream(data);
		ObjectInputStream is = new ObjectInputStream(compressed ? new GZIPInputStream(bas) : bas) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Every class descriptor in the stream, including those of nested field objects,
				// passes through here, so one rejected name fails the whole read with
				// InvalidClassException.
				if (classFilter != null && !classFilter.accept(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Cannot deserialize outside package");
				return super.resolveClass(desc);
			}
		};
		Object result;
		try {
			result = is.readObject();
		} catch (ClassNotFoundException e) {
			// Only the message of the ClassNotFoundException is kept, not its stack trace.
			throw new IOException("Couldn't parse object: " + e.getMessage());
		}
		is.close();
		return result;
	}

	/** Reads all lines of a stream into a string and closes the stream. */
	public static String readText(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 1024);
		String line;
		StringBuilder builder = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last one too, gains "\n", so line endings become "\n" and
				// non-empty text always ends with one; bytes are decoded in the platform default
				// charset.
				builder.append(line + "\n");
			}
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

}
