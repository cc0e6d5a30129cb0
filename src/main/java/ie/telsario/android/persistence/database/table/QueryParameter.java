/*
 * Holds one column comparison and renders it as SQL text, such as reg = 'AB12', for the database
 * helper to place in a where clause.
 */
package ie.telsario.android.persistence.database.table;

public class QueryParameter {

    private String column;
    private String value;
    private Comparator comparator;

    public QueryParameter(String column, String value, Comparator comparator) {
        this.column = column;
        // quotes inside the value are doubled so it stays a single SQL literal
        this.value = "'" + (value == null ? null : value.replace("'", "''")) + "'";
        this.comparator = comparator;
    }

    public QueryParameter(String column, int value, Comparator comparator) {
        this.column = column;
        this.value = String.valueOf(value);
        this.comparator = comparator;
    }

    public String getQueryString() {
        // Joins the three parts with single spaces; column reg, value O'Brien and EQUAL give reg =
        // 'O''Brien', while a null string value becomes the quoted text 'null'.
        return column + " " + comparator.getValue() + " " + value;
    }

    public enum Comparator {

        EQUAL("="),
        NOT_EQUAL("!=");

        private final String value;

        Comparator(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
