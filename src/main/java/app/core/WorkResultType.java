/*
 * The three outcomes a worker run can report; WorkManager logs the type of each result.
 */
package app.core;

public enum WorkResultType {
    SUCCESS,
    FAILURE,
    RETRY
}
