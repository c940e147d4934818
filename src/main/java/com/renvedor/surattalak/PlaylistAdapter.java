package com.renvedor.surattalak;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The track list of a screen, one row per playlist item in the screen's own row layout, which
 * holds two TextViews: android:id/text1 gets the title (the uri when there is no title, bold for
 * the playlist's current track) and android:id/text2 the description (hidden when empty).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    /**
     * A null playlist shows an empty list until setPlaylist gives one.
     */
    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist (or the same one changed) and redraws the list.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        String title = item.getTitle();
        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
        titleView.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        String description = item.getDescription();
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null && description.length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
