// Stand-in for ActiveAndroid (not served): the FROM part with where/and/or, order and limit.
// Clauses are joined as written (a where clause may carry its own ORDER BY); the values are
// bound as parameters: a Model as its id, an enum as its name, a Date as its time, a boolean as
// 1 or 0.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From implements Sqlable {

    private final Class<? extends Model> type;
    private final Sqlable query;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String groupBy;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, Sqlable query) {
        this.type = type;
        this.query = query;
    }

    public From where(String clause) {
        where.setLength(0);
        arguments.clear();
        where.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        addArguments(args);
        return this;
    }

    public From and(String clause) {
        return join("AND", clause);
    }

    public From and(String clause, Object... args) {
        join("AND", clause);
        addArguments(args);
        return this;
    }

    public From or(String clause) {
        return join("OR", clause);
    }

    public From or(String clause, Object... args) {
        join("OR", clause);
        addArguments(args);
        return this;
    }

    private From join(String operator, String clause) {
        if (where.length() > 0) {
            where.append(' ').append(operator).append(' ');
        }
        where.append(clause);
        return this;
    }

    private void addArguments(Object[] args) {
        if (args == null) return;
        for (Object arg : args) {
            arguments.add(TableInfo.toSqlValue(arg));
        }
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        return offset(String.valueOf(offset));
    }

    public From offset(String offset) {
        this.offset = offset;
        return this;
    }

    public Object[] getArguments() {
        return arguments.toArray();
    }

    @Override
    public String toSql() {
        return query.toSql() + tail(limit);
    }

    private String tail(String limit) {
        StringBuilder sql = new StringBuilder("FROM ").append(TableInfo.get(type).getTableName());
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        if (groupBy != null) sql.append(" GROUP BY ").append(groupBy);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        if (offset != null) sql.append(" OFFSET ").append(offset);
        return sql.toString();
    }

    private Cursor rawQuery(String sql) {
        final Object[] args = getArguments();
        SQLiteDatabase db = Cache.openDatabase();
        return db.rawQueryWithFactory((database, driver, editTable, program) -> {
            for (int i = 0; i < args.length; i++) {
                // Values are bound with their own types; real ActiveAndroid passes every argument
                // as a string.
                DatabaseUtils.bindObjectToProgram(program, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, editTable, program);
        }, sql, null, null);
    }

    /** Rows of a Select; a Delete runs and returns an empty list. */
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<>();
        // Real ActiveAndroid returns null after a Delete; this stub returns an empty list.
        if (query instanceof Delete) {
            Cache.openDatabase().execSQL(toSql(), getArguments());
            return result;
        }
        TableInfo info = TableInfo.get(type);
        try (Cursor cursor = rawQuery(toSql())) {
            while (cursor.moveToNext()) {
                result.add(info.<T>fromCursor(cursor));
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        if (query instanceof Delete) {
            execute();
            return null;
        }
        TableInfo info = TableInfo.get(type);
        try (Cursor cursor = rawQuery(query.toSql() + tail("1"))) {
            return cursor.moveToFirst() ? info.<T>fromCursor(cursor) : null;
        }
    }

    public int count() {
        try (Cursor cursor = rawQuery("SELECT COUNT(*) " + tail(limit))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public boolean exists() {
        return count() > 0;
    }
}
