/*
 * Writes calculator log messages into a MySQL database through JDBC. Each message is tied to a row
 * of the selections table, found by the molecule's molecule_id property and the current test run
 * ID. It is then stored in log_messages together with the command, the level and the first log
 * datum. The driver is loaded once when the class is initialized. The connection is either opened
 * from a connection string or handed in, and close releases it.
 */
package com.beldetia.calculations.cli;

import beldetia.calculator.CalculatorLogger;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class DBLogger extends CalculatorLogger {

    static {
        // Creating the driver class registers it with DriverManager; a failure here is only
        // printed and does not stop class initialization.
        try {
            Class.forName("com.mysql.jdbc.Driver").getDeclaredConstructor().newInstance();
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays 0 until setTestRunID is called; both statements filter or tag rows by it, so it must
     * be set before logging.
     */
    private int testRunID = 0;
    private Connection conn;

    /**
     * On connection failure an unchecked exception is thrown, so no logger without a connection
     * is created.
     */
    DBLogger(String connectionString , String user, String pass) {
        try {

            conn = DriverManager.getConnection(connectionString, user, pass);

        } catch (SQLException e) {
            throw new IllegalStateException("Cannot connect to database.", e);
        }
    }

    /**
     * Takes a connection opened elsewhere; close still closes it.
     */
    DBLogger(Connection connection) {
        conn = connection;
    }

    public void setTestRunID(int id) {
        testRunID = id;
    }

    @Override
    protected void log(Molecule molecule, CalculatorLogger.Level logLevel, String command, String... logData) {
        // This property is the key that links a log entry to its selections row.
        String moleculeID = MPropHandler.getPropertyString(molecule, "molecule_id");

        ResultSet selections = null;
        try (PreparedStatement selectionIdStatement = constructSelectSelectionIdStatement(moleculeID, testRunID)) {
            selections = selectionIdStatement.executeQuery();
            // Only the first matching selections row is used.
            selections.next();
            int selectionID = selections.getInt("id");
            // Only the first element of logData is stored as the message.
            try (PreparedStatement insertLogMsgStatement = constructInsertLogMsgStatement(selectionID, command, logLevel.toString(), logData[0], testRunID)){
                insertLogMsgStatement.executeUpdate();
            }
        } catch (SQLException e) {
            System.err.println("Calculation error cannot be logged.");
            e.printStackTrace();
        } finally {
            // The result set is not in the try-with-resources, so it is closed here; the
            // statements are closed by the try blocks.
            if (selections != null) {
                try {
                    selections.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private PreparedStatement constructSelectSelectionIdStatement(String molId, int testRunId) {
        PreparedStatement statement;
        try {
            statement = conn.prepareStatement("SELECT id FROM selections WHERE molecule_id = ? AND test_run_id = ?");
            statement.setString(1, molId);
            statement.setInt(2, testRunId);
        } catch (SQLException e) {
            // Prepare failures become unchecked exceptions, which pass through the SQLException
            // handler in log.
            throw new IllegalArgumentException("DB access error or closed connection.", e);
        }

        return statement;
    }

    private PreparedStatement constructInsertLogMsgStatement(int selectionId, String command, String level, String message, int testRunId) {

        PreparedStatement statement;
        try {
            statement = conn.prepareStatement("INSERT INTO log_messages (selection_id, command, level, message, test_run_id) VALUES (?, ?, ?, ?, ?)");
            statement.setInt(1, selectionId);
            statement.setString(2, command);
            statement.setString(3, level);
            statement.setString(4, message);
            statement.setInt(5, testRunId);
        } catch (SQLException e) {
            throw new IllegalArgumentException("DB access error or closed connection.", e);
        }

        return statement;
    }

    @Override
    public void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
