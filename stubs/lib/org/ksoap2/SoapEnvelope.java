// Stand-in for ksoap2 (org.ksoap2): the SOAP 1.1 envelope frame (Envelope, Header, Body) and the Fault.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public String env = "http://schemas.xmlsoap.org/soap/envelope/";
	public String enc = "http://schemas.xmlsoap.org/soap/encoding/";
	public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	public String xsd = "http://www.w3.org/2001/XMLSchema";

	public int version;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("c", enc);
		writer.setPrefix("v", env);
		writer.startTag(env, "Envelope");
		writer.startTag(env, "Header");
		writer.endTag(env, "Header");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	// Reads the answer; bodyIn becomes the Body's first element (a SoapFault for a Fault).
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
			skip(parser);
		parser.require(XmlPullParser.START_TAG, env, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return;
		if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
			bodyIn = SoapFault.read(parser);
		else
			bodyIn = parseBody(parser);
	}

	static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0; ) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
		}
	}

	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
