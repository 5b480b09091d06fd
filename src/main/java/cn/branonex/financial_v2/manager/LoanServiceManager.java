/*
 * Caches the loan tab's service entries in SQLite and in memory. getServices reads the table once,
 * ordered by position, and keeps the list. setServices replaces every row in one transaction and
 * reloads that list, while the tap methods only flip per-row cleared flags in the table. The table
 * stores the server's values untouched and load applies the flags while building the models, so a
 * new server value can undo a clear. All public methods share the manager's lock.
 */
package cn.branonex.financial_v2.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.branonex.financial_v2.model.CarServiceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The loan tab's service entries, kept in the table service_loan so that they show before the
 * network answers. The server's values are stored as sent; what the user has cleared by tapping
 * (the new flag, the badge, the priority text) stays cleared while the server keeps sending that
 * same value, and shows again once the server sends another.
 */
public class LoanServiceManager {

    private static final String DB_NAME = "loan_service.db";
    /**
     * One flag column per clearable value, 1 while the user's clear holds; the flags live beside
     * the server's columns, not in the model.
     */
    private static final String NEW_CLEARED = "new_cleared";
    private static final String BADGE_CLEARED = "badge_cleared";
    private static final String PRIORITY_CLEARED = "priority_cleared";

    private final SQLiteOpenHelper helper;
    /**
     * The last loaded list; null until getServices or setServices first loads it.
     */
    private List<CarServiceModel> services;

    public LoanServiceManager(Context context) {
        // The table is created on the first database access, not here, because SQLiteOpenHelper
        // opens the database lazily.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + CarServiceModel.TABLE_NAME_LOAN + " (");
                for (String column : CarServiceModel.DA_COLUMNS) {
                    // ids are compared with bound (text) parameters, so the id column needs its type
                    sql.append(column).append(CarServiceModel.SER_ID.equals(column) ? " INTEGER, " : ", ");
                }
                // The position column comes after the server's columns. The flags default to 0, so
                // a row inserted without them counts as not cleared.
                sql.append(CarServiceModel.SER_T_ORDER).append(" INTEGER, ")
                        .append(NEW_CLEARED).append(" INTEGER DEFAULT 0, ")
                        .append(BADGE_CLEARED).append(" INTEGER DEFAULT 0, ")
                        .append(PRIORITY_CLEARED).append(" INTEGER DEFAULT 0)");
                db.execSQL(sql.toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The entries to show: the server's latest list, with the user's clears applied.
     */
    public synchronized List<CarServiceModel> getServices() {
        // Later calls return the same list object, so a caller that changes it changes what every
        // later caller sees until setServices replaces it.
        if (services == null) {
            services = load();
        }
        return services;
    }

    /**
     * Takes the server's list in its order and replaces the stored one.
     */
    public synchronized void setServices(List<CarServiceModel> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All rows are built before the delete because keepClear needs each id's old row,
            // which the delete removes.
            List<ContentValues> rows = new ArrayList<>();
            // The index i becomes the row's position, so load returns the entries in the server's
            // order; an empty list leaves the table empty.
            for (int i = 0; i < list.size(); i++) {
                CarServiceModel model = list.get(i);
                ContentValues row = toRow(model, i);
                Cursor c = db.query(CarServiceModel.TABLE_NAME_LOAN, null, CarServiceModel.SER_ID + " = ?",
                        new String[]{String.valueOf(model.getId())}, null, null, null);
                try {
                    // An id the table did not hold gets no flag values, so its inserted row takes
                    // the default 0 for all three flags.
                    if (c.moveToFirst()) {
                        keepClear(c, row, NEW_CLEARED, CarServiceModel.SER_IS_NEW);
                        keepClear(c, row, BADGE_CLEARED, CarServiceModel.SER_BADGE);
                        keepClear(c, row, PRIORITY_CLEARED, CarServiceModel.SER_PRIORITY_TEXT);
                    }
                } finally {
                    c.close();
                }
                rows.add(row);
            }
            // The delete and the inserts share one transaction, so a failure part way leaves the
            // old rows in place.
            db.delete(CarServiceModel.TABLE_NAME_LOAN, null, null);
            for (ContentValues row : rows) {
                db.insert(CarServiceModel.TABLE_NAME_LOAN, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reloading, rather than keeping the given list, makes the held list carry the clears just
        // carried over.
        services = load();
    }

    /**
     * Records the user's tap on the new flag (0 clears it).
     */
    public synchronized void setNewFlag(int id, int isNew) {
        // Any value other than 0 withdraws the clear; the stored is_new itself is never changed
        // here.
        markCleared(id, NEW_CLEARED, isNew == 0);
    }

    /**
     * Records the user's tap on the badge (-1 clears it).
     */
    public synchronized void setBadge(int id, int badge) {
        // A badge of 0 or more withdraws the clear without storing that number.
        markCleared(id, BADGE_CLEARED, badge < 0);
    }

    public synchronized void clearPriority(int id) {
        markCleared(id, PRIORITY_CLEARED, true);
    }

    /**
     * Changes only the table: the list getServices holds keeps its values until setServices
     * reloads it. An id with no row updates nothing.
     */
    private void markCleared(int id, String column, boolean cleared) {
        ContentValues values = new ContentValues();
        values.put(column, cleared ? 1 : 0);
        helper.getWritableDatabase().update(CarServiceModel.TABLE_NAME_LOAN, values,
                CarServiceModel.SER_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A clear holds only while the server sends the same value as when it was made.
     */
    private static void keepClear(Cursor stored, ContentValues row, String clearedColumn, String valueColumn) {
        // Example: the user cleared a badge of 3, so the row holds badge 3 and badge_cleared 1. If
        // the server sends 3 again, both sides read as the text "3" and the flag stays 1; if it
        // sends 5, the flag becomes 0 and the badge shows again. The comparison is by text, so two
        // missing priority texts count as equal.
        boolean cleared = stored.getInt(stored.getColumnIndex(clearedColumn)) == 1;
        String storedValue = stored.getString(stored.getColumnIndex(valueColumn));
        row.put(clearedColumn, cleared && TextUtils.equals(storedValue, row.getAsString(valueColumn)) ? 1 : 0);
    }

    private static ContentValues toRow(CarServiceModel model, int order) {
        ContentValues row = new ContentValues();
        // SER_DESCRIPTION stores the model's title; load reads it back into title.
        row.put(CarServiceModel.SER_ID, model.id);
        row.put(CarServiceModel.SER_KEY, model.key);
        row.put(CarServiceModel.SER_CMD, model.cmd);
        row.put(CarServiceModel.SER_NAME, model.name);
        row.put(CarServiceModel.SER_ICON, model.icon);
        row.put(CarServiceModel.SER_ENABLE, model.enabled);
        row.put(CarServiceModel.SER_DESCRIPTION, model.title);
        row.put(CarServiceModel.SER_BADGE, model.badge);
        row.put(CarServiceModel.SER_JS, model.jtexts);
        row.put(CarServiceModel.SER_IS_NEW, model.is_new);
        row.put(CarServiceModel.SER_NEED_BADGE, model.need_badge);
        row.put(CarServiceModel.SER_GIFT_CODE, model.gift_code);
        row.put(CarServiceModel.SER_TITLE_COLOR, model.title_color);
        row.put(CarServiceModel.SER_RULE_CODE, model.ruleCode);
        row.put(CarServiceModel.SER_RULE_TYPE, model.ruleType);
        row.put(CarServiceModel.SER_RULE_ICON, model.ruleIcon);
        row.put(CarServiceModel.SER_BADGE_TEXT, model.badgeText);
        row.put(CarServiceModel.SER_PRIORITY_TEXT, model.priority_text);
        row.put(CarServiceModel.SER_T_ORDER, order);
        return row;
    }

    private List<CarServiceModel> load() {
        List<CarServiceModel> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(CarServiceModel.TABLE_NAME_LOAN, null, null, null,
                null, null, CarServiceModel.SER_T_ORDER);
        try {
            while (c.moveToNext()) {
                CarServiceModel model = new CarServiceModel();
                model.id = c.getInt(c.getColumnIndex(CarServiceModel.SER_ID));
                model.key = string(c, CarServiceModel.SER_KEY);
                model.cmd = string(c, CarServiceModel.SER_CMD);
                model.name = string(c, CarServiceModel.SER_NAME);
                model.icon = string(c, CarServiceModel.SER_ICON);
                model.enabled = c.getInt(c.getColumnIndex(CarServiceModel.SER_ENABLE));
                model.title = string(c, CarServiceModel.SER_DESCRIPTION);
                model.badge = c.getInt(c.getColumnIndex(CarServiceModel.SER_BADGE));
                model.jtexts = string(c, CarServiceModel.SER_JS);
                model.is_new = c.getInt(c.getColumnIndex(CarServiceModel.SER_IS_NEW));
                model.need_badge = c.getInt(c.getColumnIndex(CarServiceModel.SER_NEED_BADGE));
                model.gift_code = string(c, CarServiceModel.SER_GIFT_CODE);
                model.title_color = string(c, CarServiceModel.SER_TITLE_COLOR);
                model.ruleCode = string(c, CarServiceModel.SER_RULE_CODE);
                model.ruleType = string(c, CarServiceModel.SER_RULE_TYPE);
                model.ruleIcon = string(c, CarServiceModel.SER_RULE_ICON);
                model.badgeText = string(c, CarServiceModel.SER_BADGE_TEXT);
                model.priority_text = string(c, CarServiceModel.SER_PRIORITY_TEXT);
                // The cleared flags override the stored server values only in the model: is_new
                // becomes 0, badge -1 (no badge) and priority_text null.
                if (c.getInt(c.getColumnIndex(NEW_CLEARED)) == 1) {
                    model.is_new = 0;
                }
                if (c.getInt(c.getColumnIndex(BADGE_CLEARED)) == 1) {
                    model.badge = -1;
                }
                if (c.getInt(c.getColumnIndex(PRIORITY_CLEARED)) == 1) {
                    model.priority_text = null;
                }
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }
}
