/*
 * A process-wide media player that walks a list of song paths by index and fans its playback
 * events out to two optional OnListener slots. Playback starts asynchronously: playSong resets and
 * calls prepareAsync, and the prepared callback notifies both listeners. A CountDownTimer reports
 * the playback position each second to the main listener only; it is restarted on play and on
 * seek, and cancelled on pause or error. The index starts at -1 so that the first play() goes
 * through next() and begins at position 0.
 */
package vn.mirabex.nightclubstrobelight.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import java.util.List;

import javax.inject.Singleton;

@Singleton
public class MediaPlayerSingleton extends MediaPlayer {

    private static MediaPlayerSingleton sInstance;
    public static synchronized MediaPlayerSingleton getInstance(){
        if(sInstance == null){
            sInstance = new MediaPlayerSingleton();
        }

        return sInstance;
    }

    /**
     * listener is the main slot, fed position ticks as well as events; subListener is a second
     * client slot that receives only the event callbacks.
     */
    private OnListener listener,subListener;
    private int index = -1;
    private List<String> listSongs;
    private boolean autoPlayNext;
    private CountDownTimer timer;
    /**
     * True from prepareAsync until onPrepared, letting play() tell a pending preparation from an
     * untouched player.
     */
    private boolean isPrepare;
    /**
     * Counts consecutive failures; a successful prepare resets it to 0.
     */
    private int countError = 0;
    public MediaPlayerSingleton() {
        super();
        setAudioStreamType(AudioManager.STREAM_MUSIC);


        setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if(listener != null){
                    listener.onPrepare();
                }
                if(subListener != null) {
                    subListener.onPrepare();
                }
                countError = 0;
                isPrepare = false;
            }

        });

        // Error reports stop once countError reaches the list size: with 3 songs, errors 1 and 2
        // reach the listeners but the third does not.
        setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                countError++;
                if(listSongs ==  null || countError < listSongs.size()) {
                    if (listener != null) {
                        listener.onError();
                    }
                    if (subListener != null) {
                        subListener.onError();
                    }
                }

                if (timer != null) {
                    timer.cancel();
                }
                // Returning false makes MediaPlayer also invoke the completion callback after the
                // error.
                return false;
            }
        });
        setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if(listener != null){
                    listener.onCompletion();
                }
                if(subListener != null){
                    subListener.onCompletion();
                }
            }
        });

        setOnSeekCompleteListener(new OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if(listener != null){
                    listener.onSeekCompletion();
                }
                if (subListener != null) {
                    subListener.onSeekCompletion();
                }
                // The countdown is sized to the time remaining, e.g. 180000 ms duration at
                // position 60000 gives a 120000 ms timer ticking each second.
                createCountDown(getDuration() - getCurrentPosition());
                timer.start();
            }
        });
    }

    public OnListener getClientListener() {
        return subListener;
    }

    public void addClientListener(OnListener clientListener) {
        subListener = clientListener;
    }

    public OnListener getListener() {
        return listener;
    }

    private void createCountDown(int millisecond) {
        // A running ticker, such as one started by a seek while paused, is replaced, not left
        // running.
        if (timer != null) {
            timer.cancel();
        }
        // onFinish does nothing; position updates simply stop when the remaining time runs out.
        timer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                if(listener != null){
                    listener.toPosition(getCurrentPosition());
                }
            }
            public void onFinish() {
            }
        };
    }
    public void setIndex(int index) {
        this.index  = index;
    }
    public int getCurrentIndex() {
        return index;
    }
    public List<String> getListSongs() {
        return listSongs;
    }
    /**
     * reset() must come first because setDataSource is only legal on an idle player; a failure
     * there counts toward countError and is reported to both listeners.
     */
    public void playSong(String data) {
        try {
            reset();
            setDataSource(data);
            prepareAsync();
            isPrepare = true;
        }catch (Exception ex) {
            countError++;
            if(listener != null) {
                listener.onError();
            }
            if (subListener != null) {
                subListener.onError();
            }
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Does nothing while already playing; any exception from start() or the timer setup is
     * reported as an error to both listeners.
     */
    public void play() {
        if(!isPlaying()) {
            try {
                // With no song chosen and nothing preparing, playback goes through next(), which
                // only acts when autoPlayNext is set.
                if(index == -1 && !isPrepare) {
                    next();
                }
                else {
                    start();
                    createCountDown(getDuration());
                    timer.start();
                }
            } catch (Exception ex) {
                if (listener != null) {
                    listener.onError();
                }
                if (subListener != null) {
                    subListener.onError();
                }
            }
        }
    }

    public void removeListener() {
        listener = null;
    }

    public void addListener(OnListener listener) {
        this.listener = listener;
    }

    /**
     * An index of -1 delegates to next(); an index at or past the list size is stored but reported
     * as an error instead of playing.
     */
    public void playAt(int i) {
        if(listSongs != null) {
            if(i == -1)next();
            else {
                index = i;
                if (listSongs.size() > i) {
                    playSong(listSongs.get(i));
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                    if (subListener != null) {
                        subListener.onError();
                    }
                }
            }
        }
    }
    /**
     * Passing true rewinds the index to -1 so the next play() starts from the first song.
     */
    public void setListSongs(List<String> songs, boolean isIndexAutoPlay) {
        listSongs = songs;
        if(isIndexAutoPlay){
            index = -1;
        }
    }
    public void setAutoPlayNext(boolean val) {
        autoPlayNext = val;
    }

    /**
     * Advances with wrap-around: at index 2 of 3 songs, index becomes 3 and wraps to 0. Nothing
     * happens unless autoPlayNext is set.
     */
    public void next() {
        if(autoPlayNext && listSongs != null && listSongs.size() > 0) {
            index++;
            if (index >= listSongs.size()) {
                index = 0;
            }
            playSong(listSongs.get(index));
        }
    }

    /**
     * Steps back with wrap-around regardless of autoPlayNext: from index 0 of 3 songs it goes to
     * -1, then 2.
     */
    public void previous() {
        if(listSongs != null && listSongs.size() > 0) {
            index--;
            if (index < 0) {
                index = listSongs.size() - 1;
            }
            playSong(listSongs.get(index));
        }
    }

    /**
     * Pausing also cancels the position ticker, so no ticks arrive while paused.
     */
    public void playOrPause(boolean isPlay) {
        if(isPlay){
            play();
        }
        else {
            if(this.isPlaying()){
                this.pause();
            }
            if(timer != null){
                timer.cancel();
            }
        }

    }
}
