// Stand-in for the ksoap2 library (not served by any registry here): a SOAP envelope holding the
// outgoing body, with only what SoapSend calls.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;
	/** Text of the first child of the reply's response element, set by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}
}
