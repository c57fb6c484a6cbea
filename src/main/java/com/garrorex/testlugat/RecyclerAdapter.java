/*
 * One adapter with two modes, chosen by its constructor. Given a word list, it shows word rows
 * that open DetailActivity. Without one, it shows a fixed array of theme styles as toggle buttons
 * tinted with each theme's primary colour. A null data_list is the mode flag tested in
 * onCreateViewHolder, onBindViewHolder, getItemCount and the ViewHolder constructor. Picking a
 * theme stores its style id in MainActivity.preferences and recreates the activity so the new
 * theme applies.
 */
package com.garrorex.testlugat;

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
    ArrayList<Word> data_list;
    private int[] theme_array;
    /**
     * Tracks the toggle showing the stored theme, so choosing another one can uncheck it; it is
     * set whenever a checked row is bound or clicked.
     */
    ToggleButton selected_theme;

    public RecyclerAdapter(Context context, ArrayList<Word> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    public RecyclerAdapter(Context context) {
        this.context = context;
        // List positions follow this array's order; what gets stored is the style id itself, not
        // its index.
        theme_array = new int[]{R.style.AppTheme, R.style.GreenTheme, R.style.RedTheme, R.style.PurpleTheme, R.style.TealTheme, R.style.GreenBlueTheme, R.style.BlueGrayTheme, R.style.PinkTheme, R.style.DarkBlueTheme, R.style.DarkYellowTheme, R.style.BrownTheme, R.style.DarkRedTheme};

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = R.layout.word_list_item;
        // The item layout follows the mode: theme_chooser when there is no word list.
        if (data_list == null)
            id = R.layout.theme_chooser;

        View v = LayoutInflater.from(context).inflate(id, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data_list == null) {
            // Each position's style is compared with the stored theme, defaulting to AppTheme, the
            // same default QuizFragment uses.
            if (theme_array[position] == MainActivity.preferences.getInt(context.getString(R.string.theme_pref), R.style.AppTheme)) {
                holder.color_btn.setChecked(true);
                selected_theme = holder.color_btn;
            } else holder.color_btn.setChecked(false);
            TypedArray array = context.obtainStyledAttributes(theme_array[position], new int[]{R.attr.colorPrimary});
            // mutate gives this row its own drawable state, so the tint does not spread to other
            // rows sharing the same resource.
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.color_state, null).mutate();
            int color = array.getColor(0, Color.WHITE);
            array.recycle();
            // SRC_IN paints the drawable's shape entirely in the theme colour.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable = getDrawable(color, drawable);
            holder.color_btn.setBackgroundDrawable(drawable);
        } else {
            final Word tmp = data_list.get(position);
            // MainActivity.isSecond decides whether the row title shows the meaning or the word.
            if (MainActivity.isSecond)
                holder.title.setText(tmp.getMeaning());
            else
                holder.title.setText(tmp.getWord());
            if (tmp.isUserAdded())
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.VISIBLE);
            else
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.GONE);

            ((View) holder.title.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_DETAILS, tmp));
                    AdManager.onClickInterstial((Activity) context);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // In theme mode the count is the fixed number of styles in theme_array.
        return data_list == null ? theme_array.length : data_list.size();
    }

    /**
     * Builds the toggle background: when checked, the tinted shape with the check icon layered on
     * top; otherwise the plain shape. The checked state is added first because the first matching
     * state wins and the empty state matches everything.
     */
    Drawable getDrawable(int color, Drawable main_drawable) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_black_24dp, null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{main_drawable, drawable});

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateListDrawable.addState(new int[]{}, main_drawable);
        return stateListDrawable;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ToggleButton color_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            if (data_list != null)
                title = itemView.findViewById(R.id.list_title);
            else {
                // In theme mode the inflated root is the ToggleButton itself.
                color_btn = (ToggleButton) itemView;
                color_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a click that leaves the button checked changes the theme; a click
                        // on the already selected button unchecks it and stores nothing.
                        if (color_btn.isChecked()) {
                            if (selected_theme != null)
                                selected_theme.setChecked(false);//deselect previous selected btn
                            selected_theme = color_btn;
                            // getAdapterPosition gives the holder's current position, whose style
                            // is stored; recreate then rebuilds the activity so the new theme is
                            // applied.
                            MainActivity.preferences.edit().putInt(context.getString(R.string.theme_pref), theme_array[getAdapterPosition()]).apply();
                            ((Activity) context).recreate();
                        }

                    }
                });
            }
        }
    }
}
