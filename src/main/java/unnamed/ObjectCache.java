package unnamed;

/**
 * The serialized-object file cache of SerializableFileStore under the name the contact screens use.
 */
public class ObjectCache extends SerializableFileStore {
}
