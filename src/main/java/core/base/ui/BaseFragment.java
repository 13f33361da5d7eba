package core.base.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.ui.BackPressHandler;
import butterknife.ButterKnife;

/**
 * Base of the app's fragments: view binding and back press handling.
 */
public class BaseFragment extends Fragment implements BackPressHandler {

    /** Never unbound: late network callbacks still touch the bound fields. */
    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean handleBackPress() {
        return onBackPressed();
    }
}
