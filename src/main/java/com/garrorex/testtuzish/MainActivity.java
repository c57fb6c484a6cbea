/*
 * Hosts the app's screens. It applies the stored theme, sets up ads and the toolbar, and swaps
 * fragments into fragment_layout when the bottom tabs, the search box, history or quiz replay ask
 * for them. The static dbManager and preferences are created here and read by the fragments and
 * click handlers. The search box filters the shown word list in place through dbManager. At each
 * start a background task picks one random row of tblDictionary and commits its word and meaning
 * to the "word" preferences, where MyReceiver reads them for its notification.
 */
package com.garrorex.testtuzish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate and shared statically. NewWordFragment and the search listener can reach
     * it only after this activity has been created.
     */
    static DBManager dbManager;
    /**
     * Assigned first in onCreate, before the theme is read. onBackPressed and rateApp use it for
     * the is_rated flag.
     */
    static SharedPreferences preferences;
    /**
     * Set from the first character of each non-empty search, and reset to false when the search is
     * cleared.
     */
    public static boolean isSecond = false;
    static int ad_count = 0;
    BottomNavigationView bottomNavigationView;
    Toolbar toolbar;
    Dialog d;
    /**
     * Filled by getList on a background thread. Because its query has LIMIT 1, it holds at most
     * one word.
     */
    ArrayList<Word> words;

    /**
     * Database and cursor used by getList, both closed at the end of its background work.
     */
    SQLiteDatabase db;
    Cursor cur = null;


    /**
     * Word and meaning of the last row getList read. They are written on the background thread and
     * read in onPostExecute, and they stay null if no row was read.
     */
    String strWord;
    String strMeaning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it. With nothing
        // stored, AppTheme is used.
        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        int theme = preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        setTheme(theme);
        setContentView(R.layout.activity_main);

        AdManager.setUpBanner(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbManager = new DBManager(this);

        bottomNavigationView = findViewById(R.id.bottom_menu);
        // Shifting is turned off before the listener is added, and it only changes how the tab
        // items look.
        disableShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The word list is the default, so the dictionary and favorite tabs need no case
                // of their own. TYPE_HISTORY is set only by showHistory.
                Fragment fragment = new WordListFragment();
                int type = WordListFragment.TYPE_NONE;

                // Only the dictionary tab gets the upper-cased app title and the search item.
                // Other tabs take their own menu title and hide search.
                if (item.getItemId() == R.id.nav_dictionary) {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(getString(R.string.nav_title).toUpperCase());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(true);
                } else {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(item.getTitle());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(false);
                }

                switch (item.getItemId()) {
                    case R.id.nav_dictionary:
                        break;
                    case R.id.nav_add_word:
                        fragment = new NewWordFragment();
                        break;
                    case R.id.nav_settings:
                        // The settings tab reuses NewWordFragment. isNewWord is cleared before the
                        // commit because onCreateView reads it to inflate the settings layout
                        // instead of the add-word form.
                        fragment = new NewWordFragment();
                        ((NewWordFragment) fragment).isNewWord = false;
                        break;
                    case R.id.nav_fav:
                        type = WordListFragment.TYPE_FAV;
                        break;
                    case R.id.nav_quiz:
                        fragment = new QuizFragment();
                        break;
                }

                // The type is applied once after the switch, so the dictionary tab keeps TYPE_NONE
                // and the favorite tab gets TYPE_FAV.
                if (fragment instanceof WordListFragment) {
                    ((WordListFragment) fragment).type = type;
                }

                // Replace drops whatever fragment was shown. No back stack entry is added, and
                // onBackPressed never calls super, so Back shows the close dialogs instead of
                // returning to an earlier tab.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();

                return true;
            }
        });
        words = new ArrayList<>();
        // The random pick runs off the main thread, and its result is committed to preferences in
        // onPostExecute.
        new getList().execute();
        // With saving disabled, the bottom bar does not restore its selected item when the
        // activity is recreated.
        bottomNavigationView.setSaveEnabled(false);
        AdManager.setUpInterstitialAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.nav_search).getActionView();

        // These ids come from the appcompat library's SearchView layout. The lines below recolor
        // the query text, hint and close button white.
        TextView txt = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        txt.setHintTextColor(Color.WHITE);
        txt.setTextColor(Color.WHITE);

        ImageView close = searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        close.setColorFilter(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, since
                // results already follow each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only affects a word list. On the quiz or add-word screens the text is
                // ignored.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                if (f instanceof WordListFragment) {
                    WordListFragment fragment = (WordListFragment) f;
                    if (newText.length() > 0) {
                        // Example: "apple" starts with 'A' (65), which is below 'z' (122), so
                        // isSecond is false. A first letter whose code is above 'z', such as one
                        // from a non-Latin script, sets it true.
                        isSecond = newText.toUpperCase().charAt(0) > 'z';
                        // The adapter's list is replaced in place and the view scrolled to the top
                        // so the first match is visible.
                        fragment.adapter.data_list.clear();
                        fragment.adapter.data_list.addAll(dbManager.getSearchResult(newText));
                        fragment.adapter.notifyDataSetChanged();
                        fragment.word_view.scrollToPosition(0);
                    } else {
                        isSecond = false;
                        // Clearing the query clicks the dictionary tab, whose listener builds a
                        // fresh full word list.
                        findViewById(R.id.nav_dictionary).performClick();
                    }
                }

                // True marks the change as handled by this listener.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        // The cast assumes the bar's first child is its menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // mShiftingMode is a private field set by reflection. If it is missing, the exception
            // is caught and no item is resized.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Setting the item's checked state again makes it redraw with shifting off.
                item.setChecked(item.getItemData().isChecked());

                View icon = item.findViewById(R.id.icon);
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // The icon is made a 30 dp square; at a density of 2.0 that is 60 by 60 pixels.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
                params.height = params.width;
                icon.setLayoutParams(params);

                TextView largeLabel = item.findViewById(R.id.largeLabel);
                // The selected label is 10 sp and the unselected one 8 sp.
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                TextView smallLabel = item.findViewById(R.id.smallLabel);
                smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, search included, first brings back the dictionary tab.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared when the action bar first shows it and whenever it is invalidated.
        // Each time, the dictionary tab is clicked, so the word list is also what appears at
        // start.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Users who rated the app get a plain yes/no close dialog; all others get the exit_dialog
        // layout.
        boolean isRated = preferences.getBoolean(getString(R.string.is_rated), false);
        if (isRated) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Yes closes every activity in the task, and No only dismisses the dialog.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        finishAffinity();
                    } else {
                        dialogInterface.cancel();
                    }
                }
            };

            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.close_app)
                    .setMessage(R.string.close_msg)
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no, listener)
                    .show();
        } else {
            // The dialog is kept in d, and its content comes entirely from the exit_dialog layout.
            d = new Dialog(MainActivity.this);
            View v = getLayoutInflater().inflate(R.layout.exit_dialog, null, false);
            d.setContentView(v);
            d.show();
        }
    }

    public void moreApps(View view) {
        Intent store = new Intent(Intent.ACTION_VIEW);
        store.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.MORE_APP_LINK)));
        startActivity(store);
    }

    public void rateApp(View view) {
        // The rate_now view records the rating and opens the app's store page, so later back
        // presses show the plain close dialog. Any other view closes every activity in the task.
        if (view.getId() == R.id.rate_now) {
            preferences.edit().putBoolean(getString(R.string.is_rated), true).apply();
            Intent store = new Intent(Intent.ACTION_VIEW);
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(store);
        } else {
            finishAffinity();
        }
    }

    /**
     * Converts dp to whole pixels by truncation: 3 dp at a density of 1.5 is 4.5 and becomes 4.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void shareApp(View view) {
        // The store link is appended right after the message text, with no separator.
        String msg = getString(R.string.share_app_msg) + "https://play." +
                "google.com/store/apps/details?id=" + getPackageName();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * This is the only place TYPE_HISTORY is set. The bottom bar's selection is left as it was, so
     * only the toolbar title shows the change.
     */
    public void showHistory(View view) {
        WordListFragment fragment = new WordListFragment();
        fragment.type = WordListFragment.TYPE_HISTORY;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        toolbar.setTitle(R.string.settings_history);
    }

    public void playAgain(View view) {
        // The interstitial is shown only if it has finished loading. The quiz tab is clicked
        // either way to start a new QuizFragment.
        if (AdManager.ad.isLoaded()) {
            AdManager.ad.show();
        }
        findViewById(R.id.nav_quiz).performClick();
    }

    /**
     * Picks one random dictionary entry in the background and stores it for MyReceiver. The
     * Integer result is always null and unused.
     */
    private class getList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // words is cleared on the background thread, not the main thread.
            words.clear();
            DBAdapter myDbHelper = new DBAdapter(MainActivity.this);
            // A failure to create or open the database is only logged, and the read below is tried
            // anyway.
            try {
                myDbHelper.createDataBase();
            } catch (IOException x) {
                x.printStackTrace();
            }
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db = myDbHelper.getReadableDatabase();

            try {

                // RANDOM() with LIMIT 1 returns at most one row, so the loop below runs at most
                // once. qry is only written to the log.
                String strsql = "SELECT * FROM tblDictionary ORDER BY RANDOM() LIMIT 1;";
                String qry = "select * from tblDictionary;";


                cur = db.rawQuery(strsql, null);
                Log.d("qry", qry, null);
                Log.d("SIZWA", cur.getCount() + "");
                // With no row, strWord and strMeaning keep their earlier values.
                if (cur.getCount() != 0) {
                    if (cur.moveToFirst()) {
                        do {
                            Word obj = new Word();
                            strWord = cur.getString(cur.getColumnIndex("Word"));
                            strMeaning = cur.getString(cur.getColumnIndex("Meaning"));


                            Log.d("viewdd", "" + strWord);
                            obj.setWord(strWord);
                            obj.setMeaning(strMeaning);
                            words.add(obj);
                        }
                        while (cur.moveToNext());
                    }
                }

                cur.close();
                db.close();
                myDbHelper.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e("CheckWord123", "" + strWord);
            Log.e("CheckMeaing123", "" + strMeaning);
            // The "word" file and its Word and Meaning keys are the ones MyReceiver reads. commit
            // writes at once. A null value removes the key, which MyReceiver then reads as an
            // empty string.
            SharedPreferences.Editor editor = getSharedPreferences("word", MODE_PRIVATE).edit();
            editor.putString("Word", strWord);
            editor.putString("Meaning", strMeaning);
            editor.commit();

        }
    }
}
