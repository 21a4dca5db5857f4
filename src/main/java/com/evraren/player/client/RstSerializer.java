package com.evraren.player.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * RstSerializer
 */
public class RstSerializer {

	private final Serializer serializer;

	// CONSTRUCTOR //

	public RstSerializer() {
		serializer = new Persister();
	}

	// PUBLIC //

	/**
	 * Serialize the given object into an xml string.
	 * 
	 * @param src
	 *            The object to serialize.
	 */
	public String toString(Object src) {

		OutputStreamWriter writer = null;

		try {

			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

			writer = new OutputStreamWriter(byteOut, CHARSET);

			serializer.write(src, writer);

			// OutputStreamWriter buffers encoded bytes, so without the flush byteOut may hold only
			// part of the XML.
			writer.flush();

			return byteOut.toString(CHARSET);

		} catch (Exception e) {
			// Any failure becomes an AssertionError, which is an Error, so callers catching
			// Exception will not see it.
			throw new AssertionError(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}
		}

	}

	/**
	 * Deserialize the given xml string into 'classOfT'.
	 * 
	 * @param <T>
	 *            The return type.
	 * @param classOfT
	 *            The class which 'xml' will be deserialized to.
	 * @param xml
	 *            The xml string to deserialize.
	 */
	public <T> T fromString(Class<T> classOfT, String xml) throws Exception {
		// Unlike toString, read failures propagate here as checked exceptions.
		return serializer.read(classOfT, xml);
	}

	private static final String CHARSET = "UTF-8";

}
