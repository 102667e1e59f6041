package com.beldetia.calculations.cli;

import static com.beldetia.calculations.cli.CxcalcRun.cxcalc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * cxcalc --logdb against the MariaDB server .ci/run sets up (database cxcalclog with the tables of
 * sql/cxcalc-log-schema.sql); skipped when no server answers.
 */
class DBLoggerTest {

    /**
     * The CLI is given the same URL, so the rows it logs can be read back here.
     */
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/cxcalclog";

    /** An SD record of propane, or with atom1 "*" a pseudo atom on ethane, tagged molecule_id. */
    private static String record(String atom1, String moleculeId) {
        // The leading "" leaves the header's name line empty, and the trailing "" ends "$$$$" with
        // a newline, so two records can be joined directly.
        return String.join("\n", "", "  test", "",
                "  3  2  0  0  0  0  0  0  0  0999 V2000",
                "    0.6495    1.1250    0.0000 " + atom1 + "   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -0.6495    1.8750    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "   -1.9486    1.1250    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0",
                "  1  2  1  0  0  0  0", "  2  3  1  0  0  0  0", "M  END",
                "> <molecule_id>", moleculeId, "", "$$$$", "");
    }

    @Test
    void logCallsLeaveRowsInLogMessages(@TempDir Path dir) throws Exception {
        Connection conn;
        // A refused connection skips the test instead of failing it.
        try {
            conn = DriverManager.getConnection(URL, "root", "<db-password>");
        } catch (SQLException e) {
            assumeTrue(false, "no database server: " + e.getMessage());
            // assumeTrue(false) always throws; the return only lets conn be definitely assigned
            // for the try below.
            return;
        }
        // Closes the connection however the assertions end.
        try (conn) {
            // A fresh UUID keeps this run's molecule IDs, and so its selections, apart from rows
            // left by earlier runs in the shared database.
            String run = UUID.randomUUID().toString();
            // The selections are made before cxcalc runs, because the rows checked below are
            // looked up by these selection ids.
            int propane = select(conn, run + "-propane");
            int pseudo = select(conn, run + "-pseudo");
            Path sdf = dir.resolve("mols.sdf");
            Files.writeString(sdf, record("C", run + "-propane") + record("*", run + "-pseudo"));
            // "--log-options time" asks for the run-time row expected for the propane.
            String out = cxcalc("--logdb", URL, "--log-options", "time", sdf.toString(), "mass").out;
            assertTrue(out.startsWith("id\tMolecular weight"), out);
            // one row per log call: the run time of the propane, the error of the pseudo atom
            assertEquals(List.of("WARNING time"), rows(conn, propane));
            assertEquals(List.of("ERROR Calculation result is not defined for molecules with pseudo atoms."),
                    rows(conn, pseudo));
        }
    }

    /** Makes a selection of test run 0 for the molecule ID; returns its id. */
    private static int select(Connection conn, String moleculeId) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(
                "INSERT INTO selections (molecule_id, test_run_id) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
            st.setString(1, moleculeId);
            st.setInt(2, 0);
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    /** The level and message of each log row of a selection, a time shortened to "time". */
    private static List<String> rows(Connection conn, int selectionId) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement(
                "SELECT level, message FROM log_messages WHERE selection_id = ? ORDER BY id")) {
            st.setInt(1, selectionId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // Run times vary, so a whole "time: N ms" message is cut to "time" before
                    // comparing.
                    rows.add(rs.getString(1) + " " + rs.getString(2).replaceAll("^time: \\d+ ms$", "time"));
                }
            }
        }
        return rows;
    }
}
