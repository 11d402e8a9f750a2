// Stand-in for the platform's DataSet: the rows of a query, read forward; closing it closes the connection.
package kd.bos.algo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DataSet implements AutoCloseable {

    private final Connection connection;

    private final ResultSet resultSet;

    public DataSet(Connection connection, ResultSet resultSet) {
        this.connection = connection;
        this.resultSet = resultSet;
    }

    /** Whether the query gave a row (no row is read off here). */
    public boolean hasNext() throws SQLException {
        return resultSet.isBeforeFirst();
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
