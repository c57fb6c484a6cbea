/*
 * Serves two lists depending on which constructor built it. With a word list it shows word rows
 * that open DetailActivity; with only a context it shows one toggle button per theme style in
 * theme_array. Whether data_list is null decides the mode in every method, including which layout
 * is inflated and which views the ViewHolder looks up. In theme mode the button for the stored
 * theme starts checked and is kept in selected_theme. Picking another button unchecks that one,
 * saves the new style in MainActivity.preferences and recreates the activity to apply it.
 */
package com.garrorex.testtuzish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private Context context;
    private int[] theme_array;
    ToggleButton selected_theme;
    /**
     * Null in theme-chooser mode; WordListFragment reads, appends to and replaces this list
     * directly.
     */
    ArrayList<Word> data_list;

    public RecyclerAdapter(Context context, ArrayList<Word> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    public RecyclerAdapter(Context context) {
        this.context = context;
        // This order is the position order of the theme buttons; the click handler stores
        // theme_array[getAdapterPosition()].
        theme_array = new int[] {R.style.AppTheme, R.style.GreenTheme, R.style.RedTheme, R.style.PurpleTheme, R.style.TealTheme,
                                R.style.GreenBlueTheme, R.style.BlueGrayTheme, R.style.PinkTheme, R.style.DarkBlueTheme, R.style.DarkYellowTheme,
                                R.style.BrownTheme, R.style.DarkRedTheme};
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = R.layout.word_list_item;
        if (data_list == null)
            id = R.layout.theme_chooser;
        View view = LayoutInflater.from(context).inflate(id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data_list == null) {
            // Checks the button whose style equals the saved theme preference, which defaults to
            // AppTheme when nothing is saved.
            if (theme_array[position] == MainActivity.preferences.getInt(context.getString(R.string.theme_pref), R.style.AppTheme)) {
                holder.color_btn.setChecked(true);
                selected_theme = holder.color_btn;
            } else holder.color_btn.setChecked(false);
            TypedArray array = context.obtainStyledAttributes(theme_array[position], new int[]{R.attr.colorPrimary});
            // mutate() gives this row its own drawable state, so the colour filter does not tint
            // other rows loaded from the same resource.
            Drawable drawable = ResourcesCompat
                    .getDrawable(context.getResources(), R.drawable.color_state, null).mutate();
            int color = array.getColor(0, Color.WHITE);
            array.recycle();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable = getDrawable(color, drawable);
            holder.color_btn.setBackgroundDrawable(drawable);
        } else {
            final Word word = data_list.get(position);
            if (MainActivity.isSecond)
                holder.title.setText(word.getMeaning());
            else
                holder.title.setText(word.getWord());
            // Visibility is set in both branches because a recycled row keeps whatever the
            // previous word left.
            if (word.isUserAdded())
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.VISIBLE);
            else
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.GONE);

            ((View) holder.title.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole Word is passed as the extra; the cast means the context must be an
                    // Activity.
                    context.startActivity(new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_DETAILS, word));
                    AdManager.onClickInterstial((Activity) context);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Theme mode always shows every entry of theme_array.
        return  (data_list == null) ? theme_array.length : data_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ToggleButton color_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            // The mode is fixed when the holder is created, from data_list at that moment.
            if (data_list != null)
                title = itemView.findViewById(R.id.list_title);
            else {
                // In the theme_chooser layout the whole item view is the toggle button.
                color_btn = (ToggleButton) itemView;
                color_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only when the click checked the button; a click that unchecks it
                        // changes nothing else, and the saved theme is kept.
                        if (color_btn.isChecked()) {
                            if (selected_theme != null)
                                selected_theme.setChecked(false);
                            selected_theme = color_btn;

                            // Saves the chosen style, then recreates the activity so the new theme
                            // takes effect.
                            MainActivity.preferences.edit().putInt(context.getString(R.string.theme_pref),
                                    theme_array[getAdapterPosition()]).apply();
                            ((Activity) context).recreate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the button background: the tinted shape alone normally, and with the check icon
     * layered on top when checked. The checked state is added first because a StateListDrawable
     * uses the first matching entry, and the empty state set matches every state.
     */
    Drawable getDrawable(int color, Drawable main_drawable) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_black_24dp, null);

        StateListDrawable stateListDrawable = new StateListDrawable();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {main_drawable, drawable});

        stateListDrawable.addState(new int[] {android.R.attr.state_checked}, layerDrawable);
        stateListDrawable.addState(new int[] {}, main_drawable);

        return stateListDrawable;
    }
}
