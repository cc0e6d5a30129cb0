package ie.telsario.android.domain.vpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * One line of a vehicle check report, read by Gson from the report's items: its name, its status
 * name (GREEN, AMBER, RED), an optional link to more information and its lines of values.
 */
public class Item implements Serializable {
	private String name;
	private String status;
	private String link;
	private List<String> values;

	public String getName() {
		return name;
	}

	/**
	 * Unknown or missing status names give Status.NONE, never null.
	 */
	public Status getStatus() {
		return Status.getEnum(status);
	}

	public String getLink() {
		return link;
	}

	/**
	 * Never null: an item without values gives an empty list.
	 */
	public List<String> getValues() {
		return values == null ? new ArrayList<String>() : values;
	}

	/**
	 * The values one per line, e.g. ["Recorded", "2 keepers"] gives "Recorded\n2 keepers".
	 */
	public String getConcatenatedValue() {
		return StringUtils.join(getValues(), "\n");
	}
}
