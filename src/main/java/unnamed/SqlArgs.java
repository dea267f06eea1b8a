/*
 * Carries a SQL string and its positional arguments as a SupportSQLiteQuery. When bindTo is
 * called, each argument is bound according to its Java type.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

public final class SqlArgs implements SupportSQLiteQuery {
    private final String sql;
    /**
     * Kept as the caller's array, not a copy, so later changes to it affect binding. Null means
     * there are no arguments.
     */
    private final Object[] bindArgs;

    public SqlArgs(final String sql, final Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public SqlArgs(final String sql) {
        this(sql, null);
    }

    @Override
    public final String getSql() {
        return this.sql;
    }

    @Override
    public final void bindTo(final SupportSQLiteProgram sqlBinder) {
        // Example: {"a", 5, true} binds string "a" at 1, long 5 at 2 and long 1 at 3. A null
        // element binds SQL NULL.
        if (this.bindArgs != null) {
            // Bind indices start at 1
            int i = 1;

            for(final Object obj : this.bindArgs) {
                if (obj == null) {
                    sqlBinder.bindNull(i);
                } else if (obj instanceof byte[]) {
                    sqlBinder.bindBlob(i, (byte[])obj);
                } else if (obj instanceof Float) {
                    // Float widens to double, and Integer, Short and Byte widen to long, since the
                    // binder offers only long and double numeric binds.
                    sqlBinder.bindDouble(i, ((Float)obj).floatValue());
                } else if (obj instanceof Double) {
                    sqlBinder.bindDouble(i, ((Double)obj).doubleValue());
                } else if (obj instanceof Long) {
                    sqlBinder.bindLong(i, ((Long)obj).longValue());
                } else if (obj instanceof Integer) {
                    sqlBinder.bindLong(i, ((Integer)obj).intValue());
                } else if (obj instanceof Short) {
                    sqlBinder.bindLong(i, ((Short)obj).shortValue());
                } else if (obj instanceof Byte) {
                    sqlBinder.bindLong(i, ((Byte)obj).byteValue());
                } else if (obj instanceof String) {
                    sqlBinder.bindString(i, (String)obj);
                } else {
                    // Any other type throws, naming the value and its index. Boolean is the last
                    // accepted case and binds as 1 or 0.
                    if (!(obj instanceof Boolean)) {
                        throw new IllegalArgumentException("Cannot bind " + obj + " at index " + i + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                    }

                    sqlBinder.bindLong(i, ((Boolean)obj).booleanValue()?1L:0L);
                }

                ++i;
            }
        }

    }
}
