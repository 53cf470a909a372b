package unnamed;

/**
 * A reply of MusicApi: the same status, description and payload as ApiResponse.
 */
public class ResultBean extends ApiResponse {
}
