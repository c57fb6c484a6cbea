/*
 * Robolectric tests drive each app from its MainActivity as a user would, then check both the
 * screens and the rows the app writes. Before every test, start builds and resumes the main
 * activity. The helpers below click views, read list rows after scrolling them into view, type
 * searches, and open the detail screen from the intent the app starts. Assertions read the
 * database through count, which opens the same dictionary file the app copied, so writes made
 * through the app are visible. Many expected values assume the shipped dictionary of 32 words with
 * apple first.
 */
package com.garrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garrorex.testlugat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/**
 * The jobs of one app, each started from its MainActivity and driven as a user does; a subclass per
 * app names that app's MainActivity and ad counter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each subclass returns its app's MainActivity class; start builds it, and the alarm and
     * notification tests compare against its package and class name.
     */
    protected abstract Class<? extends Activity> mainActivity();

    /**
     * Returns the app's static ad counter, so the interstitial test can see how many taps
     * AdManager.onClickInterstial has counted.
     */
    protected abstract int adCount();

    /**
     * Kept so that, after a theme change recreates the activity, controller.get() returns the new
     * instance while main still points to the old one.
     */
    ActivityController<? extends Activity> controller;
    Activity main;

    @Before
    public void start() {
        // The apps' AsyncTasks run at once, so what they store can be read without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start and resume, so the first list page and
        // the toolbar exist before any test runs.
        controller = Robolectric.buildActivity(mainActivity()).setup();
        main = controller.get();
        // Drains work posted during startup, so tests read views in their settled state.
        idle();
    }

    @After
    public void letSnackbarsTimeOut() {
        // The support library's SnackbarManager outlives the test: a snackbar still showing would
        // hold back the next test's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Runs only the tasks already queued on the paused main looper and does not advance the clock;
     * delayed work needs idleFor, as in answerQuiz and letSnackbarsTimeOut.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click, so work posted by the listener, such as a screen switch, finishes
     * before the test asserts.
     */
    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Looks the list up by id in main each time, so it finds whichever screen currently shows
     * word_list.
     */
    RecyclerView list() {
        return main.findViewById(R.id.word_list);
    }

    /**
     * Counts the rows the adapter has loaded so far, not the table size; scrolling past the first
     * page makes it grow.
     */
    int rows() {
        return list().getAdapter().getItemCount();
    }

    /**
     * RecyclerView binds holders only for visible positions, so findViewHolderForAdapterPosition
     * would return null without the scroll; the scroll also fires the list's scroll listener,
     * which can append the next page.
     */
    String row(int position) {
        list().scrollToPosition(position);
        idle();
        View item = list().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.list_title)).getText().toString();
    }

    /**
     * Works on any activity, including a detail screen; the id must name a TextView or the cast
     * throws.
     */
    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    /**
     * Opens the app's named preference file, where the theme and is_rated keys are read and
     * written.
     */
    SharedPreferences prefs() {
        return main.getSharedPreferences(main.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    /**
     * Opens its own read-only connection to the file the app copied into its database folder. The
     * SQL must yield one row whose first column is an integer, as count(*) does, and each arg
     * binds one '?' in order.
     */
    int count(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("dictionary.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Passing false sets the text without submitting, so the app reacts through its query-text
     * handling alone.
     */
    void search(String query) {
        ((SearchView) toolbar().getMenu().findItem(R.id.nav_search).getActionView()).setQuery(query, false);
        idle();
    }

    /**
     * Kept so the speak test can take the detail screen through pause, stop, restart and resume.
     */
    ActivityController<? extends Activity> detailController;

    /**
     * Robolectric records the started intent instead of launching it. The helper rebuilds that
     * activity from its class name, so it works for either app's detail screen, and passes the
     * same intent, so the serialized Word extra arrives. Every call creates a fresh detail
     * activity, and each onCreate adds one history row.
     */
    Activity openDetail(int position) throws Exception {
        row(position);
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> detail = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        detailController = Robolectric.buildActivity(detail, intent).setup();
        Activity activity = detailController.get();
        idle();
        return activity;
    }

    void addWord(String word, String meaning, boolean favourite) {
        click(R.id.nav_add_word);
        ((EditText) main.findViewById(R.id.word_input)).setText(word);
        ((EditText) main.findViewById(R.id.meaning_input)).setText(meaning);
        // The favourite toggle is tapped before btn_add, so it takes effect for the save.
        if (favourite) click(R.id.txt_fav);
        click(R.id.btn_add);
    }

    /**
     * Accepts both support and framework alert dialogs; which is a DialogInterface button constant
     * such as BUTTON_POSITIVE.
     */
    static void press(Dialog dialog, int which) {
        // The support AlertDialog is not a subclass of the framework one, so each needs its own
        // cast to reach getButton.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    @Test
    public void startShowsFirstPageAndStoresWordOfTheDay() {
        assertEquals("DICTIONARY", toolbar().getTitle().toString());
        assertEquals("apple", row(0));
        // Position 24 is the 25th row, the last of the first page when the page size is 25.
        assertEquals("sea", row(24));
        SharedPreferences word = main.getSharedPreferences("word", Context.MODE_PRIVATE);
        // Passes only if the stored word of the day and its meaning match exactly one dictionary
        // row.
        assertEquals(1, count("select count(*) from tblDictionary where Word=? and Meaning=?",
                word.getString("Word", ""), word.getString("Meaning", "")));
    }

    @Test
    public void scrollingAppendsNextPageAndScrollToTopGoesBack() {
        View top = main.findViewById(R.id.scrollToTop);
        assertEquals(View.GONE, top.getVisibility());
        // Position 25 lies past the first page, so it exists only after the scroll listener has
        // appended the next batch.
        assertEquals("snow", row(25));
        assertEquals("winter", row(31));
        // Twenty-five rows from the first page plus seven from the second make the whole 32-word
        // table.
        assertEquals(32, rows());
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        idle();
        assertEquals(0, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
        // After the jump to position 0, the first visible position is 0 again, so the scroll
        // listener hides the button.
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void searchMatchesWordsOrMeaningsAndEmptyQueryRestoresList() {
        // A prefix match: two words start with "ap", and apricot sorts second.
        search("ap");
        assertEquals(2, rows());
        assertEquals("apricot", row(1));
        // A query starting with a Cyrillic letter exercises the search path for characters above
        // 'z'.
        search("до");
        assertEquals(2, rows());
        assertEquals("дом", row(0));
        assertEquals("дорога", row(1));
        search("");
        assertEquals("apple", row(0));
        // An empty query brings back the full list, which this test expects at 32 rows.
        assertEquals(32, rows());
    }

    @Test
    public void tappingWordOpensDetailAndEachOpeningAddsHistory() throws Exception {
        Activity detail = openDetail(0);
        assertEquals("apple", text(detail, R.id.txt_word));
        assertEquals("яблоко", text(detail, R.id.txt_meaning));
        // The first row, apple, has Id 1, so its history rows carry word_id 1.
        assertEquals(1, count("select count(*) from tblHistory where word_id=1"));
        openDetail(0);
        // A second opening adds a second row instead of reusing the first.
        assertEquals(2, count("select count(*) from tblHistory where word_id=1"));
    }

    @Test
    public void heartTogglesFavouriteAndItsIcon() throws Exception {
        Activity detail = openDetail(0);
        ImageView heart = detail.findViewById(R.id.fav_btn);
        heart.performClick();
        assertEquals(1, count("select count(*) from tblFav where Id=1"));
        // The shadow drawable records the resource it was inflated from, which identifies the
        // filled or outline heart.
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(0, count("select count(*) from tblFav where Id=1"));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareWordSendsWordAndMeaningAsText() throws Exception {
        Activity detail = openDetail(0);
        detail.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The expected text follows shareWord's layout of label, word, blank line, label and
        // meaning, with the English label strings.
        assertEquals("Word\napple\n\nMeaning\nяблоко", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakSaysWordThenMeaningInMeaningLocale() throws Exception {
        Activity detail = openDetail(0);
        detail.findViewById(R.id.btn_speak).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Arrays.asList("apple", "яблоко"), tts.getSpokenTextList());
        // The queue mode seen last is QUEUE_ADD, because the meaning is queued after the word,
        // which uses QUEUE_FLUSH.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
        assertEquals(new Locale("ru"), tts.getCurrentLanguage());
        // Stop shuts the engine down and restart builds a new one, so the last-created engine is a
        // different instance.
        detailController.pause().stop().restart().resume();
        idle();
        detail.findViewById(R.id.btn_speak).performClick();
        ShadowTextToSpeech again = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The rebuilt engine must not be shut down, and it speaks both texts again.
        assertFalse(again.isShutdown());
        assertEquals(Arrays.asList("apple", "яблоко"), again.getSpokenTextList());
    }

    @Test
    public void userWordIsDeletedEverywhereAndBuiltInWordHasNoDelete() throws Exception {
        // Apple is a shipped word, so its delete button stays hidden.
        assertEquals(View.GONE, openDetail(0).findViewById(R.id.btn_del).getVisibility());
        addWord("zebra", "зебра", true);
        click(R.id.nav_dictionary);
        search("zebra");
        Activity detail = openDetail(0);
        View delete = detail.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("select count(*) from tblDictionary where Word='zebra'"));
        // The new word is expected to get Id 33, one past the 32 shipped rows; its favourite and
        // history rows go with it.
        assertEquals(0, count("select count(*) from tblFav where Id=33"));
        assertEquals(0, count("select count(*) from tblHistory where word_id=33"));
        // Confirming the delete leaves the detail screen through its back handling, so the
        // activity is finishing.
        assertTrue(detail.isFinishing());
        search("");
    }

    @Test
    public void favouritesTabListsFavouritesAndClearsOnlyAfterConfirming() throws Exception {
        click(R.id.nav_fav);
        // With no favourites, the no-data text appears and the clear button stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());
        assertEquals("No data", text(main, R.id.no_data));
        assertEquals(View.GONE, main.findViewById(R.id.clear_btn).getVisibility());
        click(R.id.nav_dictionary);
        openDetail(0).findViewById(R.id.fav_btn).performClick();
        click(R.id.nav_fav);
        assertEquals("apple", row(0));
        click(R.id.clear_btn);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves both the table and the list untouched.
        assertEquals(1, count("select count(*) from tblFav"));
        assertEquals(1, rows());
        click(R.id.clear_btn);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("select count(*) from tblFav"));
        assertEquals(0, rows());
        // Confirming empties the table and the list, then hides the clear button that was tapped.
        assertEquals(View.GONE, main.findViewById(R.id.clear_btn).getVisibility());
    }

    @Test
    public void historyFromSettingsListsNewestFirstAndClears() throws Exception {
        openDetail(0);
        openDetail(2);
        click(R.id.nav_settings);
        click(R.id.btn_history);
        assertEquals("History", toolbar().getTitle().toString());
        // History is read by descending row Id, so bird, opened last, comes before apple.
        assertEquals("bird", row(0));
        assertEquals("apple", row(1));
        click(R.id.clear_btn);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("select count(*) from tblHistory"));
        assertEquals(0, rows());
    }

    @Test
    public void addWordSavesUserWordAndFavourite() {
        addWord("zebra", "зебра", true);
        assertEquals("The word is added", text(main, R.id.snackbar_text));
        // Checks the stored row directly, including is_user_added set to 1.
        assertEquals(1, count("select count(*) from tblDictionary where Word='zebra' and Meaning='зебра' and is_user_added=1"));
        // The favourite row holds the dictionary Id in its own Id column, hence the join on Id.
        assertEquals(1, count("select count(*) from tblFav f join tblDictionary d on d.Id=f.Id where d.Word='zebra'"));
        // Clearing the input after a save leaves the form ready for the next word.
        assertEquals("", text(main, R.id.word_input));
    }

    @Test
    public void emptyFieldGivesRedSnackbarAndSavesNothing() {
        addWord("zebra", "", false);
        TextView message = main.findViewById(R.id.snackbar_text);
        assertEquals("Invalid value", message.getText().toString());
        // Two levels up from the message text is the snackbar view whose background carries the
        // error colour.
        View snackbar = (View) message.getParent().getParent();
        assertEquals(Color.RED, ((ColorDrawable) snackbar.getBackground()).getColor());
        // The table still holds the 32 shipped rows, so nothing was inserted.
        assertEquals(32, count("select count(*) from tblDictionary"));
    }

    /**
     * Plays ten rounds. The option tagged "ans" must be the true meaning of the question word,
     * which the count query confirms each round.
     */
    void answerQuiz(boolean right) {
        View options = main.findViewById(R.id.fragment_layout);
        for (int i = 0; i < 10; i++) {
            View answer = options.findViewWithTag("ans");
            assertEquals(1, count("select count(*) from tblDictionary where Word=? and Meaning=?",
                    text(main, R.id.txt_question), ((TextView) answer).getText().toString()));
            // Picks op_1 or op_2, whichever is not the tagged answer, as the wrong choice.
            View wrong = answer.getId() == R.id.op_1 ? options.findViewById(R.id.op_2) : options.findViewById(R.id.op_1);
            (right ? answer : wrong).performClick();
            // Moves the clock 300 ms, so the delayed switch to the next question runs before the
            // next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void tenAnswersShowScoreAndTimeAndPlayAgainStartsNewQuiz() {
        click(R.id.nav_quiz);
        assertEquals("1 / 10", text(main, R.id.count));
        answerQuiz(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.summary).getVisibility());
        assertEquals("10 / 10", text(main, R.id.game_correct_ans));
        // Only the shape is checked, digits followed by " seconds", since the elapsed time varies.
        assertTrue(text(main, R.id.game_seconds).matches("\\d+ seconds"));
        click(R.id.play_again);
        assertEquals(View.GONE, main.findViewById(R.id.summary).getVisibility());
        assertEquals("1 / 10", text(main, R.id.count));
    }

    @Test
    public void wrongAnswersScoreNothing() {
        click(R.id.nav_quiz);
        answerQuiz(false);
        assertEquals("0 / 10", text(main, R.id.game_correct_ans));
    }

    @Test
    public void tapsBeforeNextQuestionOrAfterSummaryCountNothing() {
        click(R.id.nav_quiz);
        View answer = main.findViewById(R.id.fragment_layout).findViewWithTag("ans");
        answer.performClick();
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Two quick taps on one answer advance the quiz by only one question.
        assertEquals("2 / 10", text(main, R.id.count));
        answerQuiz(true);
        // Eleven taps in all: the first plus nine from answerQuiz make ten correct answers, and
        // the last tap lands after the summary and adds nothing, so the score stays 10 / 10.
        assertEquals("10 / 10", text(main, R.id.game_correct_ans));
    }

    @Test
    public void pickingThemeSavesItAndRecreatesScreenInIt() {
        click(R.id.nav_settings);
        RecyclerView colors = main.findViewById(R.id.colors);
        // Twelve theme toggles are shown, and the first, the default theme, is checked.
        assertEquals(12, colors.getChildCount());
        assertTrue(((ToggleButton) colors.getChildAt(0)).isChecked());
        colors.getChildAt(1).performClick();
        idle();
        assertEquals(R.style.GreenTheme, prefs().getInt(main.getString(R.string.theme_pref), 0));
        // Choosing a theme recreates the activity, so the controller holds a new instance distinct
        // from main.
        Activity recreated = controller.get();
        assertNotSame(main, recreated);
        Toolbar toolbar = recreated.findViewById(R.id.toolbar);
        // The recreated toolbar's background must equal the colour value this test expects for the
        // chosen theme.
        assertEquals(0xFF388E3C, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void dailyWordSwitchSetsDailyAlarmAndIsRestored() {
        click(R.id.nav_settings);
        click(R.id.mySwitch);
        // The switch opens a time picker; confirming it is what schedules the alarm.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's pending intent targets the app's MyReceiver class in the same package as
        // MainActivity.
        assertEquals(mainActivity().getPackage().getName() + ".MyReceiver",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtDescriptionON).getVisibility());
        click(R.id.nav_dictionary);
        click(R.id.nav_settings);
        // Leaving settings and coming back restores the switch from the stored preference.
        assertTrue(((Switch) main.findViewById(R.id.mySwitch)).isChecked());
        click(R.id.mySwitch);
        assertFalse(main.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("NameOfThingToSave", true));
        // Switching off stores false and cancels the repeating alarm.
        assertEquals(null, shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void cancellingTimePickerLeavesDailyWordOff() {
        click(R.id.nav_settings);
        click(R.id.mySwitch);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the picker turns the switch back off and schedules nothing.
        assertFalse(((Switch) main.findViewById(R.id.mySwitch)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtDescriptionOFF).getVisibility());
        assertEquals(null, shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void dailyAlarmPostsStoredWordThatOpensApp() throws Exception {
        click(R.id.nav_settings);
        click(R.id.mySwitch);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent alarm = shadowOf(shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(alarm.getComponent().getClassName()).newInstance();
        // Runs the receiver named by the alarm directly with the alarm's own intent, as the system
        // would at the set time.
        receiver.onReceive(main, alarm);
        SharedPreferences word = main.getSharedPreferences("word", Context.MODE_PRIVATE);
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Note the two spaces before "Meaning" in the expected notification text.
        assertEquals("Word : " + word.getString("Word", "") + "  Meaning : " + word.getString("Meaning", ""),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the app's MainActivity.
        assertEquals(mainActivity().getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backBeforeRatingOffersRateNowWhichOpensStorePage() {
        main.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).performClick();
        // Rate now stores is_rated and then opens the app's store page with a view intent.
        assertTrue(prefs().getBoolean(main.getString(R.string.is_rated), false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garrorex.testlugat", store.getDataString());
    }

    @Test
    public void exitInExitDialogClosesApp() {
        main.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // The exit choice finishes the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnceRatedAsksYesOrNo() {
        // commit writes the flag synchronously, so the next back press already sees the app as
        // rated.
        prefs().edit().putBoolean(main.getString(R.string.is_rated), true).commit();
        main.onBackPressed();
        idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Choosing no keeps the activity open; choosing yes on a second back press finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreAppsAndShareAppUseStoreLinks() {
        click(R.id.nav_settings);
        click(R.id.btn_more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Garrorex", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.btn_share_app);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("A handy dictionary: https://play.google.com/store/apps/details?id=com.garrorex.testlugat",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialIsOfferedOnWordTapAndLeavingDetail() throws Exception {
        // Compared with the value read before, not with a fixed number, because the counter is
        // static.
        int before = adCount();
        Activity detail = openDetail(0);
        // The word tap counts once, and leaving the detail screen with back counts a second time.
        assertEquals(before + 1, adCount());
        detail.onBackPressed();
        assertEquals(before + 2, adCount());
    }
}
