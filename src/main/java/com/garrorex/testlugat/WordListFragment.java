/*
 * Shows a paged list of words, history entries or favourites in a RecyclerView backed by
 * RecyclerAdapter, with the type field choosing which. populateList maps the type to a dbManager
 * query that starts at an offset. The first page loads when the view is created, and later pages
 * are appended from the scroll listener. A floating button scrolls back to the top and is shown
 * only after the first item has scrolled off. For history or favourites, a second button clears
 * the table after the user confirms.
 */
package com.garrorex.testlugat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class WordListFragment extends Fragment {

    static final int TYPE_NONE = 0, TYPE_HISTORY = 1, TYPE_FAV = 2;

    RecyclerAdapter adapter;
    RecyclerView word_view;
    LinearLayoutManager manager;
    FloatingActionButton scrollToTop;

    /**
     * Defaults to 0, that is TYPE_NONE, which lists all words and shows no clear button.
     */
    int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_word_list, container, false);

        scrollToTop = content.findViewById(R.id.scrollToTop);
        scrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.scrollToPosition(0);
            }
        });

        word_view = content.findViewById(R.id.word_list);
        // The layout manager comes from the RecyclerView as inflated, so the cast requires it to
        // be a LinearLayoutManager.
        manager = (LinearLayoutManager) word_view.getLayoutManager();
        adapter = new RecyclerAdapter(getContext(), populateList(0));
        word_view.setAdapter(adapter);
        word_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Position 1 or more means the first item is off screen, so the scroll-to-top
                // button appears.
                if (manager.findFirstVisibleItemPosition() >= 1) {
                    toggleScroller(true);
                } else {
                    toggleScroller(false);
                }

                // Whenever the adapter holds at least DBManager.LIMIT items, the next batch is
                // fetched from offset lastItem and its range is announced; for example, with
                // exactly LIMIT items loaded the query starts at LIMIT.
                int lastItem = manager.getItemCount();
                if (lastItem >= DBManager.LIMIT) {
                    ArrayList<Word> more = populateList(lastItem);
                    adapter.data_list.addAll(more);
                    adapter.notifyItemRangeInserted(lastItem, more.size());
                }
            }
        });

        FloatingActionButton clearBtn = content.findViewById(R.id.clear_btn);
        // Clearing applies only to history and favourites; an empty list shows the no-data text
        // instead of the button.
        if (type != TYPE_NONE) {
            if (adapter.getItemCount() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearData(view);
                    }
                });
            } else {
                TextView nodata = content.findViewById(R.id.no_data);
                nodata.setText(R.string.no_data_found);
                nodata.setVisibility(View.VISIBLE);
            }
        }
        return content;
    }

    private void clearData(final View view) {
        // The label gets a leading space so the title reads as the clear text followed by the
        // history or favourites label.
        String del_type = " " + getString(type == TYPE_HISTORY ? R.string.settings_history : R.string.favourite);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.clear) + del_type)
                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // clearTable gets true for history and false for favourites; the view
                        // passed in is the clear button, which is hidden once nothing is left.
                        MainActivity.dbManager.clearTable(type == TYPE_HISTORY);
                        adapter.data_list.clear();
                        adapter.notifyDataSetChanged();
                        view.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    private void toggleScroller(boolean show) {
        if (show)
            scrollToTop.setVisibility(View.VISIBLE);
        else
            scrollToTop.setVisibility(View.GONE);
    }

    ArrayList<Word> populateList(int startPoint) {
        ArrayList<Word> data = null;
        // true selects history and false selects favourites; a type matching no case returns null.
        switch (type) {
            case TYPE_NONE : data = MainActivity.dbManager.getWords(startPoint);
                break;
            case TYPE_HISTORY : data = MainActivity.dbManager.getWords(true, startPoint);
                break;
            case TYPE_FAV : data = MainActivity.dbManager.getWords(false, startPoint);
        }
        return data;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (type == TYPE_FAV) { // reload the favourites each time the fragment starts
            adapter.data_list.clear();
            // A new list replaces the adapter's own, and the adapter reads data_list on every
            // call, so the fresh results appear after notifyDataSetChanged.
            adapter.data_list = populateList(0);
            adapter.notifyDataSetChanged();
            // Hides the scroll-to-top button when the reloaded list is empty.
            if (adapter.data_list.size() == 0 )
                toggleScroller(false);
        }
    }
}
