package ie.telsario.android.persistence;

public class Ordered {

	public static final String DESC = "DESC";
	public static final String ASC  = "ASC";

	// the string containing the order by property
	private String orderString;

	/**
	 * Default constructor
	 * 
	 * @param column
	 *            {@link String}, the table column
	 * @param direction
	 *            {@link String}, the direction of query, see {@link Ordered}
	 *            final variables
	 */
	public Ordered(final String column, final String direction) {
		// Column and direction go into the SQL text unchecked, so pass a real column name and DESC
		// or ASC, never user input.
		orderString = " ORDER BY " + column + " " + direction;
	}

	/**
	 * return a string with the ORDER BY, table column and direction,
	 * preceded by a space: " ORDER BY COLUMN_NAME DESC"
	 * 
	 * @return orderString
	 */
	public String getOrderString() {
		return orderString;
	}
}
