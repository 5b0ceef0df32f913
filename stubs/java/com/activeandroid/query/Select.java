// Stand-in for ActiveAndroid (not served): SELECT * FROM the table of a Model class.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select implements Sqlable {

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        return "SELECT * ";
    }
}
