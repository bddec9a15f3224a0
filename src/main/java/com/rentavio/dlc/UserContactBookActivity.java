/*
 * Lists the device's phone contacts in a searchable ListView, one row for each row of phone data,
 * so a contact with two numbers appears twice. onCreate opens a cursor over that data sorted by
 * display name and starts LoadContact, which reads it on a background thread into selectUsers,
 * loading each thumbnail. Its onPostExecute wraps the list in a SelectUserAdapter, applies the
 * current search text and replaces the item click listener. Search text changes go to the
 * adapter's filter once it exists. The phones cursor, resolver, selectUsers and adapter fields are
 * shared between onCreate and the task.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserContactBookActivity extends Activity {

    ListView listView;
    ArrayList<SelectUser> selectUsers;
    SearchView search;
    SelectUserAdapter adapter;
    Cursor phones, email;
    /**
     * Used on the background thread to decode contact thumbnails.
     */
    ContentResolver resolver;
    List<SelectUser> temp;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercontactbook);
        selectUsers = new ArrayList<>();

        resolver =this.getContentResolver();

        listView = (ListView)findViewById(R.id.list);

        // A null projection returns all columns and there is no selection, so every phone row is
        // read, sorted A to Z by display name; the cursor can be null, which the task checks.
        phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        LoadContact loadContact = new LoadContact();
        loadContact.execute();
        search = (SearchView)findViewById(R.id.searchView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This listener is active only until the load finishes and onPostExecute replaces
                // it.
                Log.e("count", "Item clicked");
                Toast.makeText(UserContactBookActivity.this, "Item Clicked", Toast.LENGTH_SHORT).show();
            }
        });
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is done entirely by the adapter. The list itself is not re-queried.
                // Before the load there is no adapter yet; the load applies the query.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
    }
    class LoadContact extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With a null cursor, nothing is added and onPostExecute still builds an adapter over
            // the empty list.
            if(phones!=null) {
                // An empty cursor only triggers the message; the loop below then runs zero times.
                if (phones.getCount() == 0) {
                    // Toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserContactBookActivity.this, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                while (phones.moveToNext()) {
                    Bitmap bit_thumb = null;
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Many contacts have no thumbnail URI, in which case bit_thumb stays null and
                    // the row is still added without an image.
                    String image_thumb = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    try {
                        if (image_thumb != null) {
                            bit_thumb = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(image_thumb));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SelectUser selectUser = new SelectUser();
                    selectUser.setThumb(bit_thumb);
                    selectUser.setName(name);
                    selectUser.setPhone(phoneNumber);
                    // The email field of each row carries the CONTACT_ID value read above.
                    selectUser.setEmail(id);
                    selectUser.setCheckedBox(false);
                    // The list is only appended here on the background thread and handed to the
                    // adapter after the loop ends, in onPostExecute.
                    selectUsers.add(selectUser);
                }
                // The cursor is opened only in onCreate, and closed once read
                phones.close();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is created only once the whole list is built, which is why
            // onQueryTextChange checks for null.
            adapter = new SelectUserAdapter(selectUsers, UserContactBookActivity.this);
            listView.setAdapter(adapter);
            // Text typed while loading was ignored by onQueryTextChange, so it is applied here; if
            // "an" was typed during the load, the list opens already filtered on "an".
            adapter.filter(search.getQuery().toString());
            // Replaces the listener set in onCreate. After loading, a tap clears the search
            // filter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    adapter.filter("");
                }
            });
            // Fast scroll makes long contact lists quicker to move through.
            listView.setFastScrollEnabled(true);
        }
    }

}
