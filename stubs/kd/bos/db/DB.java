// Stand-in for the platform's DB: SQL through JDBC to H2. The URL is the system property db.url,
// by default an in-memory database named after the route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.algo.DataSet;

public final class DB {

    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) throws SQLException {
        Connection connection = connect(route);
        try {
            Statement statement = connection.createStatement();
            return new DataSet(connection, statement.executeQuery(sql));
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
    }

    public static boolean execute(DBRoute route, String sql) throws SQLException {
        try (Connection connection = connect(route); Statement statement = connection.createStatement()) {
            return statement.execute(sql);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1"));
    }
}
