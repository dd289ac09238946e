package tech.cytetro.kit.ui.app;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the kit's dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
