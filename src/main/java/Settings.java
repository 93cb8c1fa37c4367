/**
 * Holds one static soundState integer shared by every class that reads it.
 */
public final class Settings {
    public static int soundState;
}
