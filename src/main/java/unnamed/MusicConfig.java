package unnamed;

/**
 * Where the music screens keep downloaded album images ("large_" + song id).
 */
public class MusicConfig {
    public static final String IMAGE_DIR = LogTags.MUSIC_PIC_DIR;
}
