// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric doesn't have: one visible primary calendar and its events, in memory. Tests
// register it with Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY).
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class DeviceCalendar extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                        + " visible INTEGER, isPrimary INTEGER)");
                d.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT)");
                d.execSQL("INSERT INTO calendars (calendar_displayName, visible, isPrimary) VALUES ('Agenda', 1, 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        // Only the first path segment is used as the table name, so an item URI such as events/5
        // reaches the whole table, not the one row the platform calendar provider would touch.
        return db.query(uri.getPathSegments().get(0), columns, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, where, args);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return db.delete(uri.getPathSegments().get(0), where, args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform calendar provider reports a cursor MIME
        // type.
        return null;
    }
}
