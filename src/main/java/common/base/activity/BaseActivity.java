/*
 * Base for screens: onCreate sets the content view from the subclass's layout id, and the home
 * (up) menu item finishes the activity. getToolbar looks the toolbar up lazily and caches it, so
 * it should only run after onCreate has set the layout; hasToolbar goes through it too.
 */
package common.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.misato.R;

/**
 * Base of every screen: sets the layout of {@link #getLayoutId()} and finds the shared toolbar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * The layout's Toolbar {@code R.id.toolbar}, made visible, or null when the layout has none.
     */
    protected Toolbar getToolbar() {
        // Only a found toolbar is cached. When the layout has none, findViewById runs again on
        // every call.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            // This runs on every call, so hasToolbar also makes the toolbar visible as a side
            // effect.
            toolbar.setVisibility(View.VISIBLE);
        }
        return toolbar;
    }

    protected boolean hasToolbar() {
        return getToolbar() != null;
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
