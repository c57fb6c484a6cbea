/*
 * Hosts the app's main screen: a bottom navigation bar swaps fragments into one container, a
 * toolbar search view feeds prefix results into the visible word list, and the back key leads to
 * an exit confirmation or a rate prompt. It creates the SharedPreferences and DBManager held in
 * static fields, which DetailActivity and the fragments read, so this activity must run first. At
 * start a background task also picks one random dictionary row and stores its word and meaning in
 * a separate "word" preferences file. Many layout buttons call the public View-taking methods
 * here.
 */
package com.garrorex.testlugat;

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
    BottomNavigationView bottomNavigationView;
    Toolbar toolbar;
    /**
     * Static so other screens can read theme and rating flags; set at the top of onCreate before
     * any use.
     */
    static SharedPreferences preferences;

    /**
     * Written by the search listener and read by DBManager.getSearchResult to choose the column to
     * match.
     */
    public static boolean isSecond=false;
    static int ad_count=0;

    /**
     * Replaced by a new instance on every onCreate, so a recreated activity opens the database
     * again.
     */
    static DBManager dbManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=getSharedPreferences(getString(R.string.pref_name),MODE_PRIVATE);
        // The stored theme must be applied before setContentView, or the layout inflates with the
        // default theme.
        int theme=preferences.getInt(getString(R.string.theme_pref),R.style.AppTheme);
        setTheme(theme);
        setContentView(R.layout.activity_main);

        AdManager.setUpBanner(this);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dbManager=new DBManager(this);

        bottomNavigationView=findViewById(R.id.bottom_menu);
        disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Defaults to the word list with TYPE_NONE; the switch below either changes the type
                // or replaces the fragment.
                Fragment fragment=new WordListFragment();
                int type=WordListFragment.TYPE_NONE;

                // Only the dictionary tab shows the search action and an upper-cased title; other
                // tabs take the item's own title.
                if(item.getItemId()==R.id.nav_dictionary) {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(getString(R.string.nav_title).toUpperCase());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(true);
                }else {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(item.getTitle());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(false);
                }

                switch (item.getItemId()) {

                    case R.id.nav_dictionary:
                        break;

                    case R.id.nav_fav:
                        // showHistory selects TYPE_HISTORY instead.
                        type=WordListFragment.TYPE_FAV;
                        break;

                    case R.id.nav_add_word:
                        fragment=new NewWordFragment();
                        break;

                    case R.id.nav_quiz:
                        fragment=new QuizFragment();
                        break;

                    // The settings tab reuses NewWordFragment with isNewWord set to false.
                    case R.id.nav_settings:
                        fragment=new NewWordFragment();
                        ((NewWordFragment)fragment).isNewWord=false;
                        break;
                }

                // Only WordListFragment takes a type, and it is set before commit so the fragment
                // has it when it starts.
                if(fragment instanceof WordListFragment){
                    ((WordListFragment)fragment).type=type;
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment).commit();
                return true;
            }
        });

        // The list must exist before the task runs, since doInBackground clears it first.
        words=new ArrayList<>();
        new getList().execute();
        // With saving off, the selected tab is not restored from saved view state.
        bottomNavigationView.setSaveEnabled(false);

        AdManager.setUpInterstitialAd(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu,menu);

        SearchView searchView=(SearchView)menu.findItem(R.id.nav_search).getActionView();

        // Text, hint and close icon are forced to white whatever the theme.
        TextView txt=searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(Color.WHITE);
        txt.setTextColor(Color.WHITE);

        ImageView close=searchView.findViewById(R.id.search_close_btn);
        close.setColorFilter(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Searches only when the container holds a word list; on other screens typing
                // changes nothing.
                Fragment f=getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                if(f instanceof WordListFragment) {
                    WordListFragment fragment=(WordListFragment) f;

                    if(s.length()>0) {
                        // The first character is upper-cased and compared with 'z': "apple" gives
                        // 'A', below 'z', and searches words, while a character with a higher code
                        // searches meanings.
                        isSecond = ( s.toUpperCase().charAt(0) > 'z');

                        // The adapter's list is replaced in place and scrolled to the top so
                        // results start at the first match.
                        fragment.adapter.data_list.clear();
                        fragment.adapter.data_list.addAll(dbManager.getSearchResult(s));
                        fragment.adapter.notifyDataSetChanged();

                        fragment.word_view.scrollToPosition(0);
                    }else{
                        // An emptied query resets the flag and reselects the dictionary tab, which
                        // rebuilds the full word list.
                        isSecond = false;
                        findViewById(R.id.nav_dictionary).performClick();
                    }
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        // The first child of BottomNavigationView is taken to be its menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
            // Shifting mode has no public setter, so it is switched off via reflection
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is restored after the write so the field is left as it was.
            shiftingMode.setAccessible(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            for (int i = 0; i < menuView.getChildCount(); i++) {

                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Each item's own shifting flag is also cleared so labels show on every tab.
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());

                // 30dp converted to pixels for every icon, e.g. 90px at density 3.0.
                int dimen= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, metrics);

                View icon = item.findViewById(R.id.icon);
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.width = dimen;
                layoutParams.height = dimen;
                icon.setLayoutParams(layoutParams);

                TextView largeLabel = item.findViewById(R.id.largeLabel);
                // The selected label is drawn at 10sp, the others at 8sp.
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                TextView smallLabel = item.findViewById(R.id.smallLabel);
                smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);

            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar action, including opening search, first switches to the dictionary tab so
        // the search listener finds a word list.
        findViewById(R.id.nav_dictionary).performClick();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, so redrawing the toolbar also returns to the
        // dictionary tab.
        findViewById(R.id.nav_dictionary).performClick();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * State used only by the getList task: the rows it reads, its database and cursor, and the
     * last word and meaning read.
     */
    ArrayList<Word> words;
    SQLiteDatabase db;
    Cursor cur = null;

    String strWord;
    String strMeaning;

    /**
     * Reads one random dictionary row off the main thread and afterwards saves it in the "word"
     * preferences under Word and Meaning.
     */
    private class getList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Integer doInBackground(String... params) {

            words.clear();

            DBAdapter myDbHelper = new DBAdapter(MainActivity.this);
            try {
                // Both setup steps only print the stack trace on failure, so the query below still
                // runs after either fails.
                myDbHelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }

            db = myDbHelper.getReadableDatabase();

            try {
                // Getting a cursor after a query
                cur = db.rawQuery("SELECT * FROM tblDictionary ORDER BY RANDOM() LIMIT 1;",
                        null);
                Log.d("qry", "select * from tblDictionary;", null);

                // Count the number of rows
                Log.d("SIZWA", String.valueOf(cur.getCount()));

                // If there are any rows
                if (cur.getCount() != 0) {
                    // Set the pointer in the first line
                    if (cur.moveToFirst()) {

                        do {

                            Word obj = new Word();

                            strWord = cur.getString(cur.getColumnIndex("Word"));
                            strMeaning = cur.getString(cur.getColumnIndex("Meaning"));
                            Log.d("viewdd", "" + strWord);

                            obj.setWord(strWord);
                            obj.setMeaning(strMeaning);
                            words.add(obj);

                        } while (cur.moveToNext());
                    }

                }
                // The cursor, database and this helper are all closed once the row is read.
                cur.close();
                db.close();
                myDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e("CheckWord123", "" + strWord);
            Log.e("CheckMeaing123", "" + strMeaning);

            // onPostExecute runs on the main thread, and commit writes the two values
            // synchronously.
            SharedPreferences settings = getSharedPreferences("word", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Word", strWord);
            editor.putString("Meaning", strMeaning);
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The rated flag picks the exit flow: once rated, a plain yes/no dialog; otherwise the
        // exit_dialog layout.
        boolean isRated =preferences.getBoolean(getString(R.string.is_rated),false);

        if(isRated) {
            // One listener serves both buttons: positive ends every activity in this task,
            // anything else only closes the dialog.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        finishAffinity();
                    } else {
                        dialogInterface.cancel();
                    }
                }
            };

            new AlertDialog.Builder(this).setTitle(R.string.close_app).setMessage(R.string.close_msg)
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no, listener).show();
        }else{
            d = new Dialog(this);
            View v=getLayoutInflater().inflate(R.layout.exit_dialog,null,false);

            d.setContentView(v);
            d.show();
        }
    }

    public void moreApps(View view){
        Intent store=new Intent(Intent.ACTION_VIEW);
        // Opens the store's developer page with the id held in MORE_APP_LINK.
        store.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+getString(R.string.MORE_APP_LINK)));
        startActivity(store);
    }

    Dialog d;
    public void rateApp(View view){

        // Only rate_now records the rating, so later back presses get the plain dialog, and opens
        // this app's store page; any other calling button closes the app.
        if(view.getId()==R.id.rate_now) {
            preferences.edit().putBoolean(getString(R.string.is_rated), true).apply();

            Intent store=new Intent(Intent.ACTION_VIEW);
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(store);
        }else {
            finishAffinity();
        }
    }

    /**
     * Converts dp to whole pixels, truncating; e.g. 30dp at density 2.0 gives 60.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void shareApp(View view){
        String msg=getString(R.string.share_app_msg)+"https://play.google.com/store/apps/details?id="+getPackageName();
        Intent share=new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,msg);
        share.setType("text/plain");

        startActivity(share);
    }

    /**
     * Shows the word list of TYPE_HISTORY; the bottom bar never reaches this list.
     */
    public void showHistory(View view){
        WordListFragment fragment=new WordListFragment();
        fragment.type=WordListFragment.TYPE_HISTORY;

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment).commit();
        toolbar.setTitle(R.string.settings_history);
    }

    public void playAgain(View view){
        // The interstitial shows only if already loaded; the quiz tab is reselected either way,
        // building a new QuizFragment.
        if(AdManager.ad.isLoaded()) AdManager.ad.show();

        findViewById(R.id.nav_quiz).performClick();
    }
}
