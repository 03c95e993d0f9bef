/*
 * Provides static logging calls for tags, messages and SQLite queries. Every body is empty, so
 * calls discard their arguments and produce no output.
 */
package com.DalveFen.Screens.support;

import android.database.sqlite.SQLiteQueryBuilder;

public class Logger {

    public static void i(String tag, String message){
    }

    public static void v(String tag, String message){
    }
    public static void d(String tag, String message){
    }

    public static void e(String tag, String message){
    }


    public static void logQuery(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder) {
    }

}
