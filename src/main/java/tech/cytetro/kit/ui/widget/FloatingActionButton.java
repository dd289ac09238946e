package tech.cytetro.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * An action button of a {@link FloatingActionsMenu}: an icon beside its title.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int iconResId) {
        setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setTitle(int titleResId) {
        setText(titleResId);
    }
}
