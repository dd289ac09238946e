/*
 * An AppCompatTextView with just the Context and AttributeSet constructor, which is the one layout
 * inflation uses.
 */
package tech.cytetro.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The kit's text view.
 */
public class IQTextView extends AppCompatTextView {

    public IQTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
