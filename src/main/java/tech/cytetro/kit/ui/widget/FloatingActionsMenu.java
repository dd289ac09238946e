/*
 * Turns the children declared in XML into a column of actions above a main button that shows or
 * hides that column. expanded holds the state, and setExpanded is the one place that changes it
 * and tells the listener; collapse, hide and the main button's click all go through it. The column
 * and the main button are built in onFinishInflate, so collapse and hide rely on that having run.
 */
package tech.cytetro.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A column of action buttons above a main button; the main button expands and collapses them.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private Button mainButton;
    // The actions sit in their own column, which is shown and hidden as a whole, so an action's
    // own setVisibility does not show it while the menu is collapsed.
    private LinearLayout actions;
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actions = new LinearLayout(getContext());
        actions.setOrientation(VERTICAL);
        // Always takes index 0, since each removal shifts the rest down, so the actions keep their
        // XML order.
        while (getChildCount() > 0) {
            View action = getChildAt(0);
            removeViewAt(0);
            actions.addView(action);
        }
        addView(actions);
        mainButton = new Button(getContext());
        mainButton.setText("+");
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
        // Added after the column, so the main button sits below the actions.
        addView(mainButton);
        // expanded is already false here, so this only hides the column and sets the + label,
        // without calling the listener.
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        // The listener hears only real changes, so collapsing an already collapsed menu calls
        // nothing.
        boolean changed = expanded != expand;
        expanded = expand;
        actions.setVisibility(expand ? VISIBLE : GONE);
        mainButton.setText(expand ? "\u00d7" : "+");
        if (changed && listener != null) {
            if (expand) {
                listener.onMenuExpanded();
            } else {
                listener.onMenuCollapsed();
            }
        }
    }

    public void collapse() {
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Collapsing first means the menu comes back collapsed when it is shown again.
        collapse();
        setVisibility(GONE);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }
}
