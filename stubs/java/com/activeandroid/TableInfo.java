// Stand-in for ActiveAndroid (not served): table name, id column and @Column fields of a Model
// class, read from its annotations (superclass columns included), with the value conversions.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {

    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final String idName;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        // A class without @Table throws here; real ActiveAndroid falls back to the class's simple
        // name as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        name = table.name();
        idName = table.id();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) continue;
                field.setAccessible(true);
                String columnName = column.name().isEmpty() ? field.getName() : column.name();
                columns.put(columnName, field);
            }
        }
    }

    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return name;
    }

    public String getIdName() {
        return idName;
    }

    public String getCreateSql() {
        // Each column gets only a type; real ActiveAndroid also writes the NOT NULL, UNIQUE and
        // foreign-key rules that its Column attributes set.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            if (column.getKey().equalsIgnoreCase(idName)) continue;
            sql.append(", ").append(column.getKey()).append(' ').append(sqlType(column.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                if (column.getKey().equalsIgnoreCase(idName)) continue;
                Object value = toSqlValue(column.getValue().get(model));
                String key = column.getKey();
                if (value == null) values.putNull(key);
                else if (value instanceof Long) values.put(key, (Long) value);
                else if (value instanceof Double) values.put(key, (Double) value);
                else if (value instanceof byte[]) values.put(key, (byte[]) value);
                else values.put(key, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** The form a value takes in the database: a Model is its id, an enum its name, a Date its time. */
    public static Object toSqlValue(Object value) {
        if (value == null) return null;
        if (value instanceof Model) return ((Model) value).getId();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Character) return value.toString();
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(idName)));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) continue;
                Field field = column.getValue();
                Class<?> t = field.getType();
                boolean isNull = cursor.isNull(index);
                Object value;
                if (isNull && !t.isPrimitive()) value = null;
                else if (t == int.class || t == Integer.class) value = cursor.getInt(index);
                else if (t == long.class || t == Long.class) value = cursor.getLong(index);
                else if (t == short.class || t == Short.class) value = cursor.getShort(index);
                else if (t == byte.class || t == Byte.class) value = (byte) cursor.getInt(index);
                else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(index) != 0;
                else if (t == float.class || t == Float.class) value = cursor.getFloat(index);
                else if (t == double.class || t == Double.class) value = cursor.getDouble(index);
                else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    value = s == null || s.isEmpty() ? '\0' : s.charAt(0);
                }
                else if (t == String.class) value = cursor.getString(index);
                else if (t == byte[].class) value = cursor.getBlob(index);
                else if (t == Date.class) value = new Date(cursor.getLong(index));
                else if (t.isEnum()) value = Enum.valueOf((Class<Enum>) t, cursor.getString(index));
                else if (Model.class.isAssignableFrom(t)) {
                    value = Model.load((Class<? extends Model>) t, cursor.getLong(index));
                } else {
                    throw new IllegalStateException("Unsupported column type " + t + " in " + name);
                }
                field.set(model, value);
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
