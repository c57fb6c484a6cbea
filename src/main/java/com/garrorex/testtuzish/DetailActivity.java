/*
 * Shows one word passed in as a serialized Word extra and lets the user favorite, share, speak or
 * delete it, while recording each opening in history. It reads its theme and DBManager from
 * MainActivity's static fields, so MainActivity must have been created first. The text-to-speech
 * engine is built in onCreate and onRestart and released in onStop.
 */
package com.garrorex.testtuzish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class DetailActivity extends AppCompatActivity {
    Word w;
    static String EXTRA_DETAILS="details";
    /**
     * Mirrors whether this word is in the favorites table; set in onCreate and flipped on every
     * toggle so the icon and table stay in step.
     */
    boolean isFav;

    TextView txt_meaning,txt_word;
    FloatingActionButton fav_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme=MainActivity.preferences.getInt(getString(R.string.theme_pref),R.style.AppTheme);
        setTheme(theme);
        setContentView(R.layout.activity_detail);
        initTts();

        w= (Word) getIntent().getSerializableExtra(EXTRA_DETAILS);
        // Looked up before the views are bound so the filled heart can be chosen below.
        isFav=MainActivity.dbManager.checkFav(w.getId());

        txt_meaning=findViewById(R.id.txt_meaning);
        txt_word=findViewById(R.id.txt_word);
        fav_btn=findViewById(R.id.fav_btn);

        txt_word.setText(w.getWord());
        txt_meaning.setText(w.getMeaning());

        if(isFav) fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        // Only words the user inserted carry is_user_added, so built-in entries never show the
        // delete button.
        if(w.isUserAdded()) findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        // Runs on every creation, so each opening adds another history row.
        MainActivity.dbManager.addTo(w.getId(),true);
    }

    public void toggleFav(View view){
        if(isFav) {
            MainActivity.dbManager.removeFrom(w.getId(),false);
            fav_btn.setImageResource(R.drawable.ic_favorite_border_black_24dp);

        }else{
            MainActivity.dbManager.addTo(w.getId(),false);
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        // Flipped only after the table update, which branched on the old value.
        isFav=!isFav;
    }

    public void removeWord(View view){
        new AlertDialog.Builder(this).setTitle(R.string.delete_word_title)
                .setMessage(R.string.delete_word_msg).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The word and its history and favorite rows are deleted before the screen closes;
                // leaving through onBackPressed also runs the ad call there.
                MainActivity.dbManager.removeWord(w.getId());
                dialogInterface.cancel();
                onBackPressed();
            }
        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).show();
    }

    public void shareWord(View view){
        Intent intent=new Intent(Intent.ACTION_SEND);

        // Plain-text message: the localized word label, the word, a blank line, then the meaning
        // label and the meaning.
        String msg=getString(R.string.word)+"\n"+w.getWord()+"\n\n"
                +getString(R.string.meaning)+"\n"+w.getMeaning();

        intent.putExtra(Intent.EXTRA_TEXT,msg);
        intent.setType("text/plain");
        startActivity(intent);
    }

    TextToSpeech tts;
    private void initTts(){
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                // Only a failed language setup shows the toast; an engine that fails to start
                // reports nothing.
                if (i == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(),R.string.not_supported, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void speak(View view){
        // QUEUE_FLUSH drops speech still playing; the word is said in US English and the meaning is
        // then queued after it in the locale named by tts_locale.
        tts.setLanguage(Locale.US);
        tts.speak(txt_word.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        tts.setLanguage(new Locale(getString(R.string.tts_locale)));
        tts.speak(txt_meaning.getText().toString(), TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity starts finishing, so it also follows the delete dialog's back
        // call.
        AdManager.onClickInterstial(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The engine released in onStop is built again when the screen comes back.
        initTts();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any speech and releases the engine whenever the activity leaves the screen.
        tts.stop();
        tts.shutdown();
    }
}
