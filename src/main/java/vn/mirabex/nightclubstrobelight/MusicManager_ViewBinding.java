/*
 * Connects a MusicManager to its views. The constructor looks up each required view inside a
 * source view, stores six of them in the target's fields, and sends the checked-change events of
 * the play/pause, next and previous buttons to the target's onCheckedChanged. unbind undoes this
 * by clearing the fields and removing the listeners, and it may run only once.
 */
package vn.mirabex.nightclubstrobelight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicManager_ViewBinding implements Unbinder {
    private MusicManager target;

    /**
     * Kept so that unbind can remove the listeners; the next and previous buttons are not stored
     * on the target itself.
     */
    private View btnPlayPauseView;
    private View btnPlayNextView;
    private View btnPlayPreviousView;

    @UiThread
    public MusicManager_ViewBinding(MusicManager target) {
        // Searches from the target's window decor view, so the views must already be in that
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MusicManager_ViewBinding(final MusicManager target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is absent, and the text names
        // the field and method in that error message.
        view = Utils.findRequiredView(source, R.id.btn_play_pause,
                "field 'btnPlayPause' and method 'onCheckedChanged'");
        // castView fails when the view is not a CheckBox, again naming the field in the message.
        target.btnPlayPause = Utils.castView(view, R.id.btn_play_pause, "field 'btnPlayPause'",
                CheckBox.class);
        btnPlayPauseView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'",
                SeekBar.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field "
                + "'tvPosition'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field "
                + "'tvDuration'", TextView.class);
        target.mHeaderView = Utils.findRequiredView(source, R.id.header, "field 'mHeaderView'");
        target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field " +
                "'mToolbarView'", Toolbar.class);
        // All three buttons call the same target method, which tells them apart by its buttonView
        // argument.
        view = Utils.findRequiredView(source, R.id.btn_play_next, "method 'onCheckedChanged'");
        btnPlayNextView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_previous, "method " +
                "'onCheckedChanged'");
        btnPlayPreviousView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MusicManager target = this.target;
        // A second unbind throws instead of acting on fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnPlayPause = null;
        target.seekBar = null;
        target.tvPosition = null;
        target.tvDuration = null;
        target.mHeaderView = null;
        target.mToolbarView = null;

        ((CompoundButton) btnPlayPauseView).setOnCheckedChangeListener(null);
        btnPlayPauseView = null;
        ((CompoundButton) btnPlayNextView).setOnCheckedChangeListener(null);
        btnPlayNextView = null;
        ((CompoundButton) btnPlayPreviousView).setOnCheckedChangeListener(null);
        btnPlayPreviousView = null;
    }
}
