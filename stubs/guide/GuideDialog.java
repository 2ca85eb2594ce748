/* Stand-in for an outside guide-dialog library that is not served: a small dialog with a title and
 * a text, placed just below the view it points at, that tells its DismissListener when it closes. */
package guide;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import guidelistener.DismissListener;

public class GuideDialog extends Dialog {
    public int arrowDirection;
    public int arrowPosition;
    public int arrowAlign;
    public int gravity;
    public int dismissType;
    public int pointerType;
    public DismissListener dismissListener;
    public final TextView titleView;
    public final TextView contentView;
    private final View anchor;

    public GuideDialog(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        contentView = new TextView(context);
        layout.addView(titleView);
        layout.addView(contentView);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(dialog -> {
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    @Override
    public void show() {
        if (anchor != null && getWindow() != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            params.y = location[1] + anchor.getHeight();
            getWindow().setAttributes(params);
        }
        super.show();
    }

    public void showGuide() {
        show();
    }
}
