package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a music search: the song's name over its singer.
 */
public class SongListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Song> songs;

    public SongListAdapter(Context context, List<Song> songs) {
        this.inflater = LayoutInflater.from(context);
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Song song = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(song.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(StringUtils.nullToEmpty(song.getSinger()));
        return convertView;
    }
}
