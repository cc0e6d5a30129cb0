/*
 * Table contract: a name and column list, plus the BaseColumns id constants.
 */
package ie.telsario.android.persistence.database.table;

import android.provider.BaseColumns;

import ie.telsario.android.persistence.Column;

import java.util.List;

public interface Table extends BaseColumns {

    String getTableName();
    List<Column> getColumns();
}
