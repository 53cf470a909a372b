package unnamed;

/**
 * Callback holders of the music clients.
 */
public class MusicCallbacks {

    /** Handed to MusicSearchClient by its screen; the client only keeps it. */
    public interface Callback extends BaseApi.Listener {
    }
}
