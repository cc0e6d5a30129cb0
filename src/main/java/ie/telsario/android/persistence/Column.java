package ie.telsario.android.persistence;

/**
 * Describes one column of a table: its name, its SQLite type (TEXT, INTEGER, BLOB ...) and whether
 * it may hold NULL. Used to build the CREATE TABLE statement of a table.
 */
public class Column {

	private final String name;
	private final String type;
	private final boolean allowNull;

	/**
	 * @param name
	 *            {@link String}, the column name
	 * @param type
	 *            {@link String}, the SQLite column type, e.g. "TEXT"
	 * @param allowNull
	 *            false to declare the column NOT NULL
	 */
	public Column(final String name, final String type, final boolean allowNull) {
		this.name = name;
		this.type = type;
		this.allowNull = allowNull;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isAllowNull() {
		return allowNull;
	}
}
