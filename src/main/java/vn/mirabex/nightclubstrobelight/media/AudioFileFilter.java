package vn.mirabex.nightclubstrobelight.media;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the audio files of a folder while it is listed with File.listFiles(filter). With
 * subfolders on, every subfolder met is listed through the same filter, so its audio files are
 * collected too.
 */
public class AudioFileFilter implements FileFilter {
    private static final String[] EXTENSIONS = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".mid", ".amr"};

    private final boolean includeSubfolders;
    private final List<File> listFile = new ArrayList<>();

    public AudioFileFilter(boolean includeSubfolders) {
        this.includeSubfolders = includeSubfolders;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            if (includeSubfolders) {
                file.listFiles(this);
            }
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                listFile.add(file);
                return true;
            }
        }
        return false;
    }

    public List<File> getListFile() {
        return listFile;
    }
}
