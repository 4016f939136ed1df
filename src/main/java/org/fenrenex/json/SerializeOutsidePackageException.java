/*
 * A JSONException subtype, so code catching JSONException also gets it; it carries only a message.
 */
package org.fenrenex.json;

import org.fenrenex.json.jsonorg.JSONException;

/**
 * Thrown by a strict serializer for a class outside the allowed classes and packages.
 */
public class SerializeOutsidePackageException extends JSONException {

	public SerializeOutsidePackageException(String message) {
		super(message);
	}
}
