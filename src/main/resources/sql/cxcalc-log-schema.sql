-- Tables of the cxcalc database log (cxcalc --logdb <JDBC URL>): DBLogger finds the selection of
-- a molecule by its "molecule_id" property and the test run, and writes one log_messages row per
-- log call. Selections are made by whoever runs the tests; cxcalc only reads them.
CREATE TABLE IF NOT EXISTS selections (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    molecule_id VARCHAR(255) NOT NULL,
    test_run_id INT NOT NULL DEFAULT 0,
    KEY selection_of_molecule (molecule_id, test_run_id)
);

CREATE TABLE IF NOT EXISTS log_messages (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    selection_id INT NOT NULL,
    command TEXT,
    level VARCHAR(16) NOT NULL,
    message TEXT,
    test_run_id INT NOT NULL DEFAULT 0,
    FOREIGN KEY (selection_id) REFERENCES selections (id)
);
