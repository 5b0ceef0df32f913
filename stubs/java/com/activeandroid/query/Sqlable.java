// Stand-in for ActiveAndroid (not served): a query part that renders as SQL.
package com.activeandroid.query;

public interface Sqlable {
    String toSql();
}
