/*
 * Feeds a list view from three parallel arrays, one row per image, with the title and subtitle
 * taken from the same index. Rows are inflated fresh each time, and items carry no object or id.
 */
package app.ui.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetec.ang.R;

public final class InfoListAdapter extends BaseAdapter {
    /**
     * The length of images sets the row count, so titles and subtitles must be at least as long or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    public int[] images;
    public LayoutInflater inflater;
    public String[] subtitles;
    public String[] titles;

    public InfoListAdapter(Context context, int[] images, String[] titles, String[] subtitles) {
        this.images = images;
        this.titles = titles;
        this.subtitles = subtitles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.images.length;
    }

    @Override
    public final Object getItem(int position) {
        // No item objects are exposed: every position returns null here and id 0 below.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated without a parent and without reusing convertView, so every call
        // builds a new one.
        View row = this.inflater.inflate(R.layout.main_list, null);
        ImageView imageView = row.findViewById(R.id.imageView);
        TextView titleView = row.findViewById(R.id.textView);
        TextView subtitleView = row.findViewById(R.id.textView2);
        imageView.setImageResource(this.images[position]);
        titleView.setText(this.titles[position]);
        subtitleView.setText(this.subtitles[position]);
        return row;
    }
}
