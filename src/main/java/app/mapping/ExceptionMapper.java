package app.mapping;

/**
 * Maps a failure Status to the exception a task call reports.
 */
public final class ExceptionMapper {
}
