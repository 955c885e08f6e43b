/*
 * Static helpers that build an IN or NOT IN clause of quoted literals and read cursor columns with
 * null mapped to an empty string or zero.
 */
package com.sohu.sonmi.upload.utils.db;

import android.database.Cursor;

import java.util.Collection;

public class SqlStringUtils {

    /**
     * With isIn false and items a, b the result is " NOT IN ('a', 'b')". Each item is wrapped in
     * single quotes as is, and the leading space lets the result follow a column name directly.
     */
    public static String buildIns(Collection<String> collections, boolean isIn) {
        StringBuilder buider = new StringBuilder();
        if (!isIn) {
            buider.append(" NOT");
        }
        buider.append(" IN (");
        Boolean isFirst = true;
        for (String item : collections) {
            if (!isFirst) {
                buider.append(", ");
            } else
                isFirst = false;
            buider.append("'").append(item).append("'");
        }
        buider.append(")");
        return buider.toString();
    }

    public static String getString(Cursor cursor, int index) {
        // A null column becomes an empty string, so callers need no null check.
        return cursor.getString(index) == null ? "" : cursor.getString(index);
    }

    public static Long getLong(Cursor cursor, int index) {
        // Reads the column as text and parses it, so null gives 0 and a non-numeric value throws
        // NumberFormatException.
        String s = cursor.getString(index);
        return s == null ? 0 : Long.valueOf(s);
    }
}
