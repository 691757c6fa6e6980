package com.melvolor.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: holds the database a caller opened through DbHelper.sharedDbHelper(), which
 * the same caller closes again.
 */
public abstract class AbstractDao {

    /**
     * Subclasses set this field; this class neither opens nor closes it.
     */
    protected SQLiteDatabase db;
}
