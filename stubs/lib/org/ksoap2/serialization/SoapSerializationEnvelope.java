// Stand-in for ksoap2 (org.ksoap2.serialization): writes the outgoing SoapObject and reads the answer into
// SoapObject / SoapPrimitive; values of classes mapped by addMapping go through their Marshal.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	// one entry per addMapping: namespace, name, class, marshal
	private ArrayList<Object[]> mappings = new ArrayList<Object[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		mappings.add(new Object[] { namespace, name, clazz, marshal });
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject method = (SoapObject) bodyOut;
		writer.setPrefix("n0", method.namespace);
		writer.startTag(method.namespace, method.name);
		for (PropertyInfo info : method.properties) {
			String ns = dotNet ? method.namespace : "";
			writer.startTag(ns, info.name);
			writeValue(writer, info.value);
			writer.endTag(ns, info.name);
		}
		writer.endTag(method.namespace, method.name);
	}

	private void writeValue(XmlSerializer writer, Object value) throws IOException {
		if (value == null) {
			writer.attribute(xsi, "nil", "true");
			return;
		}
		for (Object[] m : mappings) {
			if (m[2] == value.getClass()) {
				writeType(writer, (String) m[0], (String) m[1]);
				((Marshal) m[3]).writeInstance(writer, value);
				return;
			}
		}
		String type;
		if (value instanceof String)
			type = "string";
		else if (value instanceof Integer)
			type = "int";
		else if (value instanceof Long)
			type = "long";
		else if (value instanceof Boolean)
			type = "boolean";
		else
			throw new RuntimeException("Cannot serialize: " + value);
		writeType(writer, xsd, type);
		writer.text(value.toString());
	}

	private void writeType(XmlSerializer writer, String namespace, String name) throws IOException {
		writer.attribute(xsi, "type", writer.getPrefix(namespace, true) + ":" + name);
	}

	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		return read(parser, true);
	}

	// At a START_TAG: element children make a SoapObject, plain text a SoapPrimitive (or the Marshal's value
	// when i:type names a mapping); the parser ends on the element's END_TAG.
	private Object read(XmlPullParser parser, boolean object) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		if ("true".equals(parser.getAttributeValue(xsi, "nil"))) {
			parser.nextText();
			return null;
		}
		String type = parser.getAttributeValue(xsi, "type");
		if (type != null && type.indexOf(':') > 0) {
			String typeNs = parser.getNamespace(type.substring(0, type.indexOf(':')));
			String typeName = type.substring(type.indexOf(':') + 1);
			for (Object[] m : mappings)
				if (m[0].equals(typeNs) && m[1].equals(typeName))
					return ((Marshal) m[3]).readInstance(parser, namespace, name, null);
		}
		SoapObject so = object ? new SoapObject(namespace, name) : null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (so == null)
					so = new SoapObject(namespace, name);
				String child = parser.getName();
				so.addProperty(child, read(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (so != null)
			return so;
		return new SoapPrimitive(namespace, name, text.toString());
	}
}
