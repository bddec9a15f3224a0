/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks.
 * It keeps the phone rows put into it (insert) in an in-memory SQLite table and answers a query with the
 * projection, selection and sort order asked. Register it with
 * Robolectric.setupContentProvider(DeviceContactsStub.class, ContactsContract.AUTHORITY).
 */
package com.rentavio.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class DeviceContactsStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (" + Phone.CONTACT_ID + " TEXT, " + Phone.DISPLAY_NAME + " TEXT, "
                + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER, " + Phone.PHOTO_THUMBNAIL_URI + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
