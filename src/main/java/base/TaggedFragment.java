package base;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment that names itself after its class for logging, keeps the root view its subclass
 * inflates, and keeps the arguments it was given.
 */
public abstract class TaggedFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();
    protected ViewGroup rootView;
    protected Bundle arguments;

    /**
     * The framework also calls this when it recreates the fragment, so arguments is set again then.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        arguments = args;
    }
}
