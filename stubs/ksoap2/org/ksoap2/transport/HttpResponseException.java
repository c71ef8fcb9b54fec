// Stand-in for the ksoap2 library: thrown when the server answers with another status than 200.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	public HttpResponseException(String message) {
		super(message);
	}
}
