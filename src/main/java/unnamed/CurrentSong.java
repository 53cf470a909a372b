package unnamed;

/**
 * The song last started from the music screens; ShowMusicActivity shows only what this holds.
 */
public class CurrentSong {
    private static CurrentSong instance;

    private String songId;
    private String songName;
    private String singer;
    private String bigImgPath;
    private String songPath;

    public static synchronized CurrentSong getInstance() {
        if (instance == null) {
            instance = new CurrentSong();
        }
        return instance;
    }

    public synchronized void save(String songId, String songName, String singer, String bigImgPath, String songPath) {
        this.songId = songId;
        this.songName = songName;
        this.singer = singer;
        this.bigImgPath = bigImgPath;
        this.songPath = songPath;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSinger() {
        return singer;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public String getSongPath() {
        return songPath;
    }
}
