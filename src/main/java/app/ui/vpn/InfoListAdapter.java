package app.ui.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetec.ang.R;

/**
 * Fixed list where row i shows images[i], titles[i] and subtitles[i]. The count comes from images
 * alone, so titles and subtitles must be at least as long.
 */
public final class InfoListAdapter extends BaseAdapter {
    public int[] images;
    public LayoutInflater inflater;
    public String[] subtitles;
    public String[] titles;

    public InfoListAdapter(Context context, int[] iArr, String[] strArr, String[] strArr2) {
        this.images = iArr;
        this.titles = strArr;
        this.subtitles = strArr2;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.images.length;
    }

    @Override
    public final Object getItem(int i) {
        // Items are not exposed; every position returns null and id 0.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The row is inflated without a parent and never recycled, so each call builds a new view.
        View inflate = this.inflater.inflate(R.layout.main_list, (ViewGroup) null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.imageView);
        TextView textView = (TextView) inflate.findViewById(R.id.textView);
        TextView textView2 = (TextView) inflate.findViewById(R.id.textView2);
        imageView.setImageResource(this.images[i]);
        textView.setText(this.titles[i]);
        textView2.setText(this.subtitles[i]);
        return inflate;
    }
}
