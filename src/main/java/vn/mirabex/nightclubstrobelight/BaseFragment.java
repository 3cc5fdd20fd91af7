/*
 * Abstract base for fragments that gives empty defaults for player callbacks, checked-state
 * changes and permission results, so subclasses override only what they need. Subclasses must
 * supply addControlPlayer, onBackPressed, query and selected. It also keeps the current search
 * query, a player state and an OnUpdateState listener for play-button changes.
 */
package vn.mirabex.nightclubstrobelight;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.NonNull;
import android.widget.CompoundButton;
import android.widget.Toast;

import vn.mirabex.nightclubstrobelight.media.OnListener;
import vn.mirabex.nightclubstrobelight.media.STATE;

public abstract class BaseFragment extends Fragment implements OnListener, CompoundButton.OnCheckedChangeListener {

    static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

    public String currentQuery;
    public STATE CURRENT_STATE;

    public interface OnUpdateState {

        void onBtnPlayChanged(boolean isPlaying);
    }

    public OnUpdateState statePlay;

    /**
     * showMessage uses this as the Toast context; nothing in this class assigns it, so a subclass
     * must set it before showMessage runs.
     */
    protected Activity mContext;

    @Override
    public void onPrepare() {

    }

    @Override
    public void onError() {
    }

    @Override
    public void toPosition(int position) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onSeekCompletion() {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    protected void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    public abstract void addControlPlayer();

    public abstract boolean onBackPressed();

    public void clearQuery() {
        // Resets to an empty string rather than null.
        currentQuery = "";
    }

    public abstract void query(String query);

    public abstract void selected();

    public static STATE stateOf(int i) {
        return STATE.fromId(i);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
    }
}
