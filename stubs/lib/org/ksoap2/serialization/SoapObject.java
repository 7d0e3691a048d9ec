// Stand-in for ksoap2 (org.ksoap2.serialization): a SOAP method call or answer element with its properties.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	String namespace;
	String name;
	ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name + "{");
		for (PropertyInfo info : properties)
			buf.append(info.name).append("=").append(info.value).append("; ");
		return buf.append("}").toString();
	}
}
