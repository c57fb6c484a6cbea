/*
 * Runs a ten-round multiple-choice quiz. Each round takes a list of words from
 * MainActivity.dbManager.getQuiz(): the first word's text becomes the question, and the meanings
 * of four shuffled entries fill the four options, with the correct option tagged "ans". A tap
 * colours the right and wrong options, updates the counters, and 300 ms later resets the colours
 * and loads the next round. After ten answers, a summary shows the score and the elapsed time. The
 * count, correct_ans and startTime fields carry state across rounds.
 */
package com.garrorex.testlugat;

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
    TypedArray array;
    /**
     * color is the current theme's primary colour; option text is reset to it after each round's
     * feedback.
     */
    int color, count = 0, correct_ans = 0;
    TextView txt_q, txt_count;
    ArrayList<Word> question;
    /**
     * The timer starts when the fragment object is constructed, so the elapsed time counts from
     * then rather than from the first question.
     */
    long startTime = System.currentTimeMillis();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_quiz, container, false);
        initQuiz();

        return root;
    }

    void initQuiz() {
        // The stored theme style, defaulting to AppTheme, is used to read colorPrimary, with black
        // as the fallback.
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        array = getContext().obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        color = array.getColor(0, Color.BLACK);
        array.recycle();

        txt_q = root.findViewById(R.id.txt_question);
        txt_count = root.findViewById(R.id.count);
        // ids has four entries, and all four option views share one click listener.
        for (int i = 0; i < 4; i++) {
            TextView textView = root.findViewById(ids[i]);
            textView.setOnClickListener(ans_listener);
        }
        setOptions();
    }

    void setOptions() {
        // count reaches 10 after the tenth answer, so the call scheduled by that answer shows the
        // summary instead of a new question.
        if (count >= 10) {
            showPointsDialog();
        } else {

            question = MainActivity.dbManager.getQuiz();
            // The question word is taken before the shuffle; after shuffling, its meaning lands in
            // a random option slot.
            Word w = question.get(0);
            txt_q.setText(w.getWord());
            Collections.shuffle(question);
            for (int i = 0; i < 4; i++) {
                // Tags are cleared every round so that only the current correct option carries
                // "ans".
                root.findViewById(ids[i]).setTag(null);
                if (question.get(i).equals(w))
                    root.findViewById(ids[i]).setTag("ans");

                ((TextView) root.findViewById(ids[i])).setText(question.get(i).getMeaning());
            }

            // The display counts from one: count 0 shows "1 / 10".
            txt_count.setText(String.format("%d / %d", count + 1, 10));
        }
    }

    int[] ids = {R.id.op_1, R.id.op_2, R.id.op_3, R.id.op_4};
    View.OnClickListener ans_listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // question is cleared by the first tap and set again by the next question, so taps
            // while the answer shows or after the summary count nothing.
            if (question == null) return;
            question = null;
            // findViewWithTag returns the option marked correct in this round, which is needed to
            // highlight it when the tap was wrong.
            final TextView ansView = root.findViewWithTag("ans");
            // A non-null tag means the tapped option is the correct one.
            if (view.getTag() != null) {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                correct_ans++;
            } else {
                // On a wrong tap, the correct option fades to green and the tapped one to red.
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(ansView, clrTo);
                clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_red_dark, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                ansView.setTextColor(Color.WHITE);
            }
            // The 300 ms delay lets the 250 ms colour animation finish before the colours are
            // reset.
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
            // count is increased right away, before the delayed setOptions reads it.
            count++;
        }
    };

    private void animateChange(final View v, int clrTo) {
        // Fades the background from white to clrTo over 250 ms, applying each interpolated ARGB
        // value as it is computed.
        ValueAnimator coloranim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, clrTo);
        coloranim.setDuration(250);
        coloranim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setBackgroundColor((int) valueAnimator.getAnimatedValue());
            }
        });
        coloranim.start();
    }

    private void showPointsDialog() {
        // Elapsed time is in whole seconds; above 60 it is converted to whole minutes by integer
        // division. For example, 150 s shows as 2 minutes, while exactly 60 s stays 60 seconds.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
        int unit = R.string.seconds;
        if (time > 60) {
            time = time / 60;
            unit = R.string.minutes;
        }
        root.findViewById(R.id.summary).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.game_correct_ans)).setText(String.format("%d / %d", correct_ans, 10));
        ((TextView) root.findViewById(R.id.game_seconds)).setText(String.format("%d %s", time, getString(unit)));
    }

    private void startAgain() {
        correct_ans = count = 0;
        startTime = System.currentTimeMillis();
        root.findViewById(R.id.summary).setVisibility(View.GONE);
        initQuiz();
    }
}
