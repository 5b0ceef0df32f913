// Stand-in for ActiveAndroid (not served): base class of the @Table rows. save() inserts or
// updates the row and returns its id, delete() removes it, getMany() lists the rows of another
// table whose column refers to this one.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        android.content.ContentValues values = info.toValues(this);
        if (mId != null) {
            int updated = db.update(info.getTableName(), values, info.getIdName() + "=?",
                    new String[]{String.valueOf(mId)});
            // Real ActiveAndroid only updates once an id is set; here a row that is gone is
            // inserted again under the same id.
            if (updated > 0) {
                return mId;
            }
            values.put(info.getIdName(), mId);
        }
        long id = db.insert(info.getTableName(), null, values);
        mId = id == -1 ? null : id;
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        TableInfo info = TableInfo.get(getClass());
        new Delete().from(getClass()).where(info.getIdName() + "=?", mId).execute();
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = TableInfo.get(type);
        return new Select().from(type).where(info.getIdName() + "=?", id).executeSingle();
    }

    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + "=?", getId()).execute();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass() || mId == null) return false;
        return mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : getClass().hashCode() * 31 + mId.hashCode();
    }

    @Override
    public String toString() {
        return TableInfo.get(getClass()).getTableName() + "@" + mId;
    }
}
