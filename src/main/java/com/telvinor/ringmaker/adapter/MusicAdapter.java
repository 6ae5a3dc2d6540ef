/*
 * Binds cursor rows to list items through SimpleCursorAdapter and highlights a single selected
 * row. Only that row shows its play icon, which is drawn as stop or play depending on a playing
 * flag. Callers set the selection with setSelectedPosition, which redraws the list. setPlaying
 * only stores the flag, so the icon changes only after a later notifyDataSetChanged or selection
 * change.
 */
package com.telvinor.ringmaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.telvinor.ringmaker.R;

public class MusicAdapter extends SimpleCursorAdapter {

    /**
     * INVALID_POSITION means no row is selected, because no valid position equals it.
     */
    private int mSelectedposition = AdapterView.INVALID_POSITION;
    private int bg_nor;
    private int bg_sel;

    private boolean isPlaying;

    public MusicAdapter(Context context, int layout, Cursor c, String[] from,
            int[] to) {
        super(context, layout, c, from, to);
        // The colors are resolved once here, not for every row. A transparent normal color lets
        // the list background show through unselected rows.
        bg_nor = context.getResources()
                .getColor(android.R.color.transparent);
        bg_sel = context.getResources().getColor(R.color.listview_sel);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row layout passed to the constructor must contain an ImageView with id play_music;
        // otherwise the calls below fail on a null or wrongly typed view.
        ImageView playIv = (ImageView) view.findViewById(R.id.play_music);
        if (position == mSelectedposition) {
            view.setBackgroundColor(bg_sel);
            playIv.setVisibility(View.VISIBLE);
            if (isPlaying) {
                playIv.setImageResource(R.drawable.stop);
            } else {
                playIv.setImageResource(R.drawable.play);
            }

        } else {
            // Rows are recycled through convertView, so each unselected row must reset its
            // background, icon and visibility. Without this, a reused row that was once selected
            // would keep its highlight.
            view.setBackgroundColor(bg_nor);
            playIv.setImageResource(R.drawable.play);
            playIv.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        mSelectedposition = position;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        // Passing INVALID_POSITION clears the selection.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedposition;
    }
}
