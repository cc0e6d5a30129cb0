package ie.telsario.android.http;

import ie.telsario.android.domain.NameValue;

public class ATHeader extends NameValue<String, String> {

	public ATHeader(String name, String value) {
		super(name, value);
	}
}
