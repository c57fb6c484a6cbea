/*
 * Runs a ten-question multiple-choice quiz. Each round takes a word list from
 * MainActivity.dbManager, shows the first word as the question and the shuffled meanings on four
 * option views, and tags the correct option with "ans". A tap colours the options, updates the
 * score and advances count; 300 ms later the colours are reset and setOptions loads the next
 * round. Once count reaches 10, setOptions shows the summary panel with the score and elapsed time
 * instead. The score, count and startTime fields are shared by the listener, setOptions and the
 * summary.
 */
package com.garrorex.testtuzish;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class QuizFragment extends Fragment {

    View root;
    ArrayList<Word> question;
    /**
     * count is the number of answered questions and also drives the "n / 10" counter; color holds
     * the theme's colorPrimary, which is used to restore the option text after each round.
     */
    int count = 0, correct_ans = 0, color;
    /**
     * Set when the fragment object is created, so the reported time includes setup before the
     * first question appears.
     */
    long startTime = System.currentTimeMillis();
    TypedArray array;
    TextView txt_q, txt_count;

    int[] ids = {R.id.op_1, R.id.op_2, R.id.op_3, R.id.op_4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_quiz, container, false);
        initQuiz();
        return root;
    }

    void initQuiz() {
        // The saved theme style is read back so the option text colour matches it; black is used
        // if the style has no colorPrimary.
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);

        array = getContext().obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        color = array.getColor(0, Color.BLACK);
        array.recycle();

        txt_q = root.findViewById(R.id.txt_question);
        txt_count = root.findViewById(R.id.count);

        for (int i = 0; i < 4; i++) {
            TextView textView = root.findViewById(ids[i]);
            textView.setOnClickListener(ans_listener);
        }
        setOptions();
    }

    View.OnClickListener ans_listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // question is cleared by the first tap and set again by the next question, so taps
            // while the answer shows or after the summary count nothing.
            if (question == null) return;
            question = null;
            // Only the option tagged "ans" in setOptions is found here, so a non-null tag on the
            // clicked view means the answer was right.
            final TextView ansView = ((TextView) root.findViewWithTag("ans"));
            if (view.getTag() != null) {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                correct_ans++;
            } else {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(ansView, clrTo);
                clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_red_dark, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                ansView.setTextColor(Color.WHITE);
            }

            // The 300 ms delay lets the 250 ms colour animation finish before both views return to
            // white and the next question replaces their text.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundColor(Color.WHITE);
                    ansView.setBackgroundColor(Color.WHITE);
                    ((TextView) view).setTextColor(color);
                    ansView.setTextColor(color);
                    setOptions();
                }
            }, 300);

            // Incremented at once, before the delayed setOptions runs, so the tenth answer makes
            // count 10 and that call shows the summary.
            count++;
        }
    };

    void setOptions() {
        if (count >= 10) {
            showPointsDialog();
        } else {
            question = MainActivity.dbManager.getQuiz();
            // The first element of getQuiz is the question, so it is taken before shuffling; after
            // the shuffle it is found again with equals to place the tag.
            Word answer = question.get(0);
            txt_q.setText(answer.getWord());
            Collections.shuffle(question);
            // Every tag is cleared first so a tag left from the previous round cannot mark a wrong
            // option; only the first four shuffled words are shown.
            for (int i = 0; i < 4; i++) {
                root.findViewById(ids[i]).setTag(null);
                if (question.get(i).equals(answer))
                    root.findViewById(ids[i]).setTag("ans");
                ((TextView) root.findViewById(ids[i])).setText(question.get(i).getMeaning());
            }

            // Shows one more than the number answered, so with count 0 it reads "1 / 10".
            txt_count.setText(String.format("%d / %d", count + 1, 10));
        }

    }

    private void animateChange(final View view, int clrTo) {
        ValueAnimator coloranim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, clrTo);
        coloranim.setDuration(250);
        coloranim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setBackgroundColor((int) valueAnimator.getAnimatedValue());
            }
        });
        coloranim.start();
    }

    private void showPointsDialog() {

        // Elapsed whole seconds; above 60 they become whole minutes by integer division, so 150 s
        // shows as 2 minutes while exactly 60 s stays 60 seconds.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
        int unit = R.string.seconds;
        if (time > 60) {
            time /= 60;
            unit = R.string.minutes;
        }

        root.findViewById(R.id.summary).setVisibility(View.VISIBLE);

        ((TextView) root.findViewById(R.id.game_correct_ans)).setText(String.format("%d / %d", correct_ans, 10));
        ((TextView) root.findViewById(R.id.game_seconds)).setText(String.format("%d %s", time, getString(unit)));
    }

    /**
     * Resets the score, counter and clock, hides the summary, and runs initQuiz again, which
     * re-attaches the listeners and loads a fresh question.
     */
    private void startAgain() {
        correct_ans = 0;
        count = 0;
        startTime = System.currentTimeMillis();
        root.findViewById(R.id.summary).setVisibility(View.GONE);
        initQuiz();
    }
}
