/*
 * Names a key-value table and its two columns for generic setting access.
 */
package unnamed;

public interface TableSchema {
    String getTableName();

    String getKeyColumn();

    String getValueColumn();
}
