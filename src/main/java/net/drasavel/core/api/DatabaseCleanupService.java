package net.drasavel.core.api;

/**
 * Runs registered DELETE statements asynchronously when added and then periodically.
 */
public interface DatabaseCleanupService {

    /** A statement for the main database; a statement added twice runs once. */
    void addCleanupQuery(String sql);

    /** A statement for the slave (statistics) database. */
    void addSlaveCleanupQuery(String sql);
}
