/*
 * Serves two screens from one fragment, chosen by isNewWord before its view is made. One is a form
 * that adds a word through MainActivity.dbManager, optionally as a favorite; the other is a
 * settings page with a color list and a daily word switch. Turning the switch on starts a
 * background pick of one random dictionary row and opens a time picker. Setting a time stores the
 * picked word in the "word" preferences, schedules a daily alarm to MyReceiver and saves the
 * switch state in MY_PREFS_NAME. Cancelling the picker or turning the switch off cancels that
 * alarm.
 */
package com.garrorex.testtuzish;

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
     * True shows the add-word form; MainActivity clears it for the settings tab before committing.
     * It is not kept in arguments, so a fragment the system recreates starts with true.
     */
    boolean isNewWord = true;
    Switch mySwitch;
    TextInputEditText word_input, meaning_input;
    TextView txtDescriptionON;
    TextView txtDescriptionOFF;
    /**
     * Output list of getList, which holds at most one word.
     */
    ArrayList<Word> words;
    Cursor cur = null;

    /**
     * Set by getList on a background thread and read in onTimeSet. They stay null until a row has
     * been read.
     */
    String strWord;
    String strMeaning;
    SQLiteDatabase db;

    /**
     * Shared by the switch listener, which creates it, and the time callback, which sets it to the
     * alarm time.
     */
    Calendar mcurrentTime;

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

    void setNewWord(View v) {
        word_input = v.findViewById(R.id.word_input);
        meaning_input = v.findViewById(R.id.meaning_input);

        final CheckBox fav = v.findViewById(R.id.to_fav);
        // Tapping the label toggles the checkbox as well.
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

                // Both fields must be non-empty; text of only spaces still passes.
                if (!TextUtils.isEmpty(word_input.getText()) && !TextUtils.isEmpty(meaning_input.getText())) {
                    Word word = new Word();
                    word.setUserAdded(true);
                    word.setWord(word_input.getText().toString());
                    word.setMeaning(meaning_input.getText().toString());

                    // The returned row id is narrowed to int for addTo, which runs only when the
                    // favorite box is ticked.
                    long id = MainActivity.dbManager.addNewWord(word);

                    if (fav.isChecked()) {
                        MainActivity.dbManager.addTo((int) id, false);
                    }
                    Snackbar.make(view, R.string.word_added, Snackbar.LENGTH_SHORT).show();
                    // The form is cleared after each add so the next word starts blank.
                    word_input.setText(null);
                    meaning_input.setText(null);
                    fav.setChecked(false);
                } else {
                    Snackbar sn = Snackbar.make(view, R.string.invalid_value, Snackbar.LENGTH_SHORT);
                    // A red bar marks the empty-field error.
                    sn.getView().setBackgroundColor(Color.RED);
                    sn.show();
                }
            }
        });
    }

    void setSettings(View v) {
        RecyclerView colors = v.findViewById(R.id.colors);
        colors.setAdapter(new RecyclerAdapter(getContext()));


        mySwitch = v.findViewById(R.id.mySwitch);
        txtDescriptionOFF = v.findViewById(R.id.txtDescriptionOFF);
        txtDescriptionON = v.findViewById(R.id.txtDescriptionON);
        // The saved state is applied before the listener is set, so restoring it does not open the
        // time picker or cancel the alarm.
        mySwitch.setChecked(false);

        SharedPreferences prefs = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        mySwitch.setChecked(prefs.getBoolean("NameOfThingToSave", false));
        if (!mySwitch.isChecked()) {

            txtDescriptionOFF.setVisibility(View.VISIBLE);
            txtDescriptionON.setVisibility(View.GONE);
        } else {
            txtDescriptionON.setVisibility(View.VISIBLE);
            txtDescriptionOFF.setVisibility(View.GONE);
        }


        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // The random pick starts before the picker opens and runs while the user
                    // chooses a time.
                    words = new ArrayList<Word>();
                    new getList().execute();

                    mcurrentTime = Calendar.getInstance();
                    // The picker opens at the current time in 24-hour form.
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String strTime = String.valueOf(selectedMinute);
                        if (strTime.length() <= 1) {
                            strTime = "0" + strTime;
                        }
                        // Example: at 20:30, choosing 08:00 gives today at 08:00:00, which is
                        // before now, so the alarm starts tomorrow at 08:00.
                        mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        mcurrentTime.set(Calendar.MINUTE, selectedMinute);

                        // Seconds are zeroed so the trigger lands on the chosen minute. A time
                        // already past today moves to tomorrow, so the alarm never fires at once.
                        mcurrentTime.set(Calendar.SECOND, 0);
                        if (mcurrentTime.before(Calendar.getInstance())) mcurrentTime.add(Calendar.DATE, 1);

                        txtDescriptionON.setVisibility(View.VISIBLE);
                        txtDescriptionOFF.setVisibility(View.GONE);

                        SharedPreferences.Editor wordEditor = getActivity().getSharedPreferences("word", Context.MODE_PRIVATE).edit();
                        // Until the background pick has given a word, the one stored at start
                        // stays.
                        if (strWord != null) {
                            wordEditor.putString("Word", strWord);
                            wordEditor.putString("Meaning", strMeaning);
                        }
                        // commit writes at once, so the word is stored before the alarm is set.
                        wordEditor.commit();


                        Intent myIntent = new Intent(getActivity(), MyReceiver.class);
                        Log.e("CheckWord1", "" + strWord);
                        Log.e("CheckMeaing1", "" + strMeaning);
                        Log.e("CheckTime", mcurrentTime.getTimeInMillis() + "");


                        // Request code 0 and flags 0 match the intent built in the off branch, so
                        // cancel finds this alarm. Setting it again replaces the earlier one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, myIntent, 0);

                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        // First fires at mcurrentTime and then once a day. RTC_WAKEUP wakes the
                        // device for it.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mcurrentTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                        // The switch is saved as on only after a time is set. A cancelled picker
                        // turns the switch off, which runs the off branch.
                        SharedPreferences.Editor switchEditor = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                        switchEditor.putBoolean("NameOfThingToSave", true);
                        switchEditor.commit();


                    }
                }, hour, minute, true);//Yes 24 hour time
                // Cancel unchecks the switch, which calls this listener again with false.
                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                // Turning the switch off saves the state and cancels any alarm set earlier.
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
     * Same random pick as in MainActivity, but onPostExecute does nothing: onTimeSet reads strWord
     * and strMeaning directly.
     */
    private class getList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            words.clear();
            // getActivity() supplies the context, so the fragment must still be attached when this
            // runs.
            DBAdapter myDbHelper = new DBAdapter(getActivity());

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

                // The query returns at most one row, so words ends with one entry or none.
                cur = db.rawQuery("SELECT * FROM tblDictionary ORDER BY RANDOM() LIMIT 1;", null);
                Log.d("qry", "select * from tblDictionary;", null);
                Log.d("SIZWA", cur.getCount() + "");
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

        }
    }
}
