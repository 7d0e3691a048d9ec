/*
 * Holds a list of type strings that starts empty rather than null. The setter replaces that list.
 */
package com.evlato.teamindia.model;

import java.util.ArrayList;
import java.util.List;

public class AddressComponent {

	private List<String> types = new ArrayList<String>();

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}
}
