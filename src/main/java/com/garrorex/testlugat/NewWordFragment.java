/*
 * One fragment class serves two screens, chosen by isNewWord when the view is created: a form that
 * adds a user word through MainActivity.dbManager, and a settings screen with a theme chooser and
 * a daily-word switch. Turning the switch on starts a background task that picks one random
 * dictionary row into strWord and strMeaning, and it also opens a time picker. Confirming a time
 * saves that word to the "word" preferences read by MyReceiver, schedules a daily repeating alarm
 * for MyReceiver and stores the switch state. Turning the switch off cancels the alarm. The switch
 * state is kept in "MY_PREFS_NAME" under "NameOfThingToSave" and is restored the next time the
 * settings screen is built.
 */
package com.garrorex.testlugat;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class NewWordFragment extends Fragment {
    /**
     * Read only in onCreateView, so it must be set before the view is created: true gives the
     * add-word form and false the settings screen.
     */
    boolean isNewWord = true;
    TextInputEditText word_input, meaning_input;

    Switch mySwitch;
    /**
     * Set to the moment the switch was turned on; the time picker callback then overwrites its
     * hour, minute and second to get the first alarm time.
     */
    Calendar mcurrentTime;
    TextView txtDescriptionON, txtDescriptionOFF;
    SQLiteDatabase db;
    /**
     * Filled by the background task; with the LIMIT 1 query it holds at most one word.
     */
    ArrayList<Word> words;
    Cursor cur = null;
    /**
     * Written by getList on a background thread and read by the time picker callback on the UI
     * thread; both stay null until a pick returns a row.
     */
    String strWord, strMeaning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (isNewWord) {
            v = inflater.inflate(R.layout.fragment_new_word, container, false);
            setNewWord(v);
        } else {
            v = inflater.inflate(R.layout.layout_settings, container, false);
            setSettings(v);
        }
        return v;
    }

    /**
     * Binds the add-word form. Only the two text fields are kept as fields; the favourite box is
     * captured by the click listeners.
     */
    void setNewWord(View v) {
        word_input = v.findViewById(R.id.word_input);
        meaning_input = v.findViewById(R.id.meaning_input);
        final CheckBox fav = v.findViewById(R.id.to_fav);

        // The label beside the checkbox toggles it, so tapping the text acts like tapping the box.
        v.findViewById(R.id.txt_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fav.setChecked(!fav.isChecked());
            }
        });

        FloatingActionButton add = v.findViewById(R.id.btn_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty is true only for null or zero length, so input made only of
                // spaces still counts as filled.
                if (!TextUtils.isEmpty(word_input.getText()) && !TextUtils.isEmpty(meaning_input.getText())) {
                    Word word = new Word();
                    word.setUserAdded(true);
                    word.setWord(word_input.getText().toString());
                    word.setMeaning(meaning_input.getText().toString());
                    // The new row's id is narrowed to int and passed to addTo only when the
                    // favourite box is checked.
                    long id = MainActivity.dbManager.addNewWord(word);
                    if (fav.isChecked())
                        MainActivity.dbManager.addTo((int) id, false);

                    Snackbar.make(view, R.string.word_added, Snackbar.LENGTH_SHORT).show();
                    //noinspection ConstantConditions
                    word_input.setText(null);
                    meaning_input.setText(null);
                    fav.setChecked(false);
                } else {
                    // Invalid input gets a snackbar with a red background instead of the default
                    // one.
                    Snackbar sn = Snackbar.make(view, R.string.invalid_value, Snackbar.LENGTH_SHORT);
                    sn.getView().setBackgroundColor(Color.RED);
                    sn.show();
                }
            }
        });
    }

    /**
     * Binds the settings screen: the theme list, then the switch. The saved state is restored
     * before the listener is attached, as noted below.
     */
    void setSettings(View v) {
        RecyclerView colors = v.findViewById(R.id.colors);
        // The one-argument RecyclerAdapter constructor puts the adapter in theme-chooser mode.
        colors.setAdapter(new RecyclerAdapter(getContext()));

        mySwitch = v.findViewById(R.id.mySwitch);
        txtDescriptionOFF = v.findViewById(R.id.txtDescriptionOFF);
        txtDescriptionON = v.findViewById(R.id.txtDescriptionON);

        mySwitch.setChecked(false);

        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // The saved state is restored before the listener is attached below, so restoring a
        // checked switch does not open the time picker.
        mySwitch.setChecked(prefs.getBoolean("NameOfThingToSave", false));

        // The two descriptions mirror the restored state: exactly one of them is visible.
        if (mySwitch.isChecked() == false) {
            txtDescriptionOFF.setVisibility(View.VISIBLE);
            txtDescriptionON.setVisibility(View.GONE);
        } else {
            txtDescriptionON.setVisibility(View.VISIBLE);
            txtDescriptionOFF.setVisibility(View.GONE);
        }


        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // A fresh list is made on each switch-on; the task also clears it before
                    // reading.
                    words = new ArrayList<Word>();
                    // Started before the picker is shown, so the random word is usually ready by
                    // the time the user confirms a time.
                    new getList().execute();

                    mcurrentTime = Calendar.getInstance();
                    // The picker opens at the current hour and minute in 24-hour mode.
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            String strTime = String.valueOf(selectedMinute);
                            if (strTime.length() <= 1) {
                                strTime = "0"+strTime;
                            }
                            // The time is set on today's date, or on tomorrow's if it has
                            // already passed today, so the first trigger is never in the past.
                            mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                            mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                            mcurrentTime.set(Calendar.SECOND, 0);
                            // Example: at 14:30, choosing 09:00 gives 09:00 tomorrow, while
                            // choosing 15:00 gives 15:00 today.
                            if (mcurrentTime.before(Calendar.getInstance())) mcurrentTime.add(Calendar.DATE, 1);

                            txtDescriptionON.setVisibility(View.VISIBLE);
                            txtDescriptionOFF.setVisibility(View.GONE);

                            SharedPreferences sp = getActivity().getSharedPreferences("word", Context.MODE_PRIVATE);
                            SharedPreferences.Editor wordEditor = sp.edit();
                            // Every daily notification repeats this word until the switch is
                            // turned on again. Until the background pick has given a word, the
                            // one stored at start stays.
                            if (strWord != null) {
                                wordEditor.putString("Word", strWord);
                                wordEditor.putString("Meaning", strMeaning);
                            }
                            // commit writes synchronously, so the word is stored before the alarm
                            // is scheduled.
                            wordEditor.commit();


                            Intent myIntent = new Intent(getActivity(), MyReceiver.class);

                            Log.e("CheckWord1", "" + strWord);
                            Log.e("CheckMeaing1", "" + strMeaning);
                            Log.e("CheckTime", mcurrentTime.getTimeInMillis() + "");


                            // Request code 0 with an identical intent makes the system treat this
                            // as the same PendingIntent, so turning the switch on again replaces
                            // the earlier alarm rather than adding a second one.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, myIntent, 0);
                            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            // RTC_WAKEUP fires on wall-clock time and wakes the device, and the
                            // alarm repeats every 24 hours after the first trigger. On newer
                            // Android versions repeating alarms are inexact, so delivery may drift
                            // from the chosen minute.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mcurrentTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                            // save your data to the variable mentioned in shared preference.
                            SharedPreferences.Editor switchEditor = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                            // The on state is stored only here, once a time is confirmed; a
                            // cancelled picker leaves it false.
                            switchEditor.putBoolean("NameOfThingToSave", true);
                            switchEditor.commit();
                        }
                    }, hour, minute, true); //Yes 24 hour time

                    mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unchecking the switch runs the else branch below, which stores
                            // false and restores the "off" description.
                            mySwitch.setChecked(false);
                        }
                    });
                    // Back or a tap outside cancels the picker; it is treated as the Cancel button.
                    mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mySwitch.setChecked(false);
                        }
                    });
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                } else {
                    // This branch also runs when the picker's Cancel button or its cancel listener
                    // unchecks the switch. Cancelling when no alarm is scheduled has no effect.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("NameOfThingToSave", false);
                    editor.commit();
                    // The same target and request code give back the alarm's PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(getActivity(), MyReceiver.class), 0);
                    ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);

                    txtDescriptionOFF.setVisibility(View.VISIBLE);
                    txtDescriptionON.setVisibility(View.GONE);
                }
            }
        });

        if (mySwitch.isChecked()) {

        }
    }

    /**
     * Loads one random dictionary row in the background and leaves it in strWord and strMeaning
     * for the time picker callback.
     */
    @SuppressLint("StaticFieldLeak")
    private class getList extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {
            words.clear();

            // The helper is prepared in steps: create, open, then get a readable database. An
            // exception from either of the first two steps is printed and the next step still
            // runs.
            DBAdapter myDbHelper = new DBAdapter(getActivity());

            try {
                myDbHelper.createDataBase();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                sqle.printStackTrace();
            }
            db = myDbHelper.getReadableDatabase();
            try {
                // ORDER BY RANDOM() with LIMIT 1 returns a single random row, so the loop body
                // runs at most once.
                cur = db.rawQuery("SELECT * FROM tblDictionary ORDER BY RANDOM() LIMIT 1;", null);
                Log.d("qry", "select * from tblDictionary;", null);
                Log.d("SIZWA", "" + cur.getCount());
                // With zero rows, strWord and strMeaning keep whatever values they held before.
                if (cur.getCount() != 0) {
                    if (cur.moveToFirst()) {
                        do {
                            Word word = new Word();
                            // Columns are looked up by name, so column order in tblDictionary does
                            // not matter.
                            strWord = cur.getString(cur.getColumnIndex("Word"));
                            strMeaning = cur.getString(cur.getColumnIndex("Meaning"));
                            Log.d("viewdd", "" + strWord);
                            word.setWord(strWord);
                            word.setMeaning(strMeaning);


                            words.add(word);

                        } while (cur.moveToNext());
                    }
                }
                cur.close();
                db.close();
                myDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer file_url) {

        }
    }

}
