package unnamed;

/**
 * Common base of the classes that talk to a SAM (secure access module).
 */
abstract class SamBase {
}
