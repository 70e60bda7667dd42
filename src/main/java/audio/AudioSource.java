package audio;

/**
 * Type of PlaylistService's audioSource field.
 */
public class AudioSource {
}
