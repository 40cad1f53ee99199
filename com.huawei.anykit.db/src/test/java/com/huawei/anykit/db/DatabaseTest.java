/*
 * Tests the db bundle through its managers on a platform set up by TestPlatform: the global
 * database that the start message creates, a project database upgraded by versioned SQL scripts,
 * and a failed upgrade that is rolled back. install writes the upgrade scripts into Data/dbupdate
 * before any database is opened: 1.0 for the global database, and 1.5, 1.10 and 2.0 for projects.
 * The tests share the working directory and the one-time platform install, so each project test
 * uses its own folder name. The helper projectDB builds a version 1.0 project database by hand,
 * and variable reads one row of anykit_env_var.
 */
package com.huawei.anykit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.anykit.core.message.Message;
import com.huawei.anykit.core.message.MessageCenter;
import com.huawei.anykit.db.global.GlobalDB;
import com.huawei.anykit.db.global.GlobalDBMgr;
import com.huawei.anykit.db.project.ProjectDB;
import com.huawei.anykit.db.project.ProjectDBMgr;
import com.huawei.anykit.test.TestPlatform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

    /**
     * The working directory, which TestPlatform.install empties and refills before the scripts are
     * written.
     */
    private static final String HOME = System.getProperty("user.dir");

    @BeforeClass
    public static void install() throws Exception {
        TestPlatform.install("com.huawei.anykit.log", "com.huawei.anykit.core", "com.huawei.anykit.db");
        // The global 1.0 script would create ANYKIT_GLOBAL_EXTRA. The first test expects that
        // table to be absent, because a new database already starts at 1.0.
        Files.write(Paths.get(HOME, "Data", "dbupdate", "global", "1.0.sql"),
                "create table anykit_global_extra (id integer)\n".getBytes());
        // 1.10 and 2.0 need the table of 1.5: the scripts must run in version order
        Files.write(Paths.get(HOME, "Data", "dbupdate", "project", "1.5.sql"),
                "create table anykit_step (id integer)\n".getBytes());
        // Compared as text, "1.10" sorts before "1.5", which would run this insert before
        // anykit_step exists; it passes only if versions are compared part by part (1.5 before
        // 1.10).
        Files.write(Paths.get(HOME, "Data", "dbupdate", "project", "1.10.sql"),
                "insert into anykit_step(id) values(0)\n".getBytes());
        // Since the upgrade test passes with this script, a line starting with # does not stop the
        // script. The script never sets dbver itself, yet the test expects 2.0 afterwards.
        Files.write(Paths.get(HOME, "Data", "dbupdate", "project", "2.0.sql"),
                ("# marks the upgrade, then adds a table\n"
                        + "insert into anykit_env_var(varname, varvalue) values('upgraded', 'yes')\n"
                        + "insert into anykit_step(id) values(1)\n"
                        + "create table anykit_upgraded (id integer)\n").getBytes());
    }

    @Test
    public void startCreatesTheGlobalDatabaseAndASecondStartOpensIt() throws Exception {
        // The POST_WINDOW_OPEN message is what makes the global database exist. It is sent a
        // second time below to check that an existing database is opened without a version change.
        Message start = new Message(Message.Source_Type.PLATFORM, Message.Op_Type.POST_WINDOW_OPEN);
        MessageCenter.getInstance().sendMessage(start);
        GlobalDB db = GlobalDBMgr.getInstance().getDB();
        for (String table : new String[] { "ANYKIT_MULTIHOP_PATH", "ANYKIT_AUTO_MH_INFO", "ANYKIT_TABLEDOMAIN",
                "ANYKIT_TABLETEMPLATECFG", "ANYKIT_ENV_VAR" }) {
            // Table names are looked up in upper case because HSQLDB stores unquoted identifiers
            // that way.
            assertTrue(table, db.getMetaData().getTables(null, null, table, null).next());
        }
        // a new database is made at the newest version: no upgrade script runs on it
        assertEquals("1.0", variable(db, "dbver"));
        assertFalse(db.getMetaData().getTables(null, null, "ANYKIT_GLOBAL_EXTRA", null).next());
        // A row from getImportedKeys means ANYKIT_TABLETEMPLATECFG was created with a foreign key.
        assertTrue(db.getMetaData().getImportedKeys(null, null, "ANYKIT_TABLETEMPLATECFG").next());

        MessageCenter.getInstance().sendMessage(start);
        assertEquals("1.0", variable(GlobalDBMgr.getInstance().getDB(), "dbver"));
    }

    @Test
    public void olderProjectDatabaseIsUpgradedWhenOpened() throws Exception {
        // The database starts at 1.0. Opening it through ProjectDBMgr runs 1.5 (creates
        // anykit_step), 1.10 (inserts 0) and 2.0 (inserts upgraded=yes and 1, then creates
        // anykit_upgraded), in that order.
        ProjectDB db = ProjectDBMgr.getInstance().getDB(projectDB("current", false));
        assertEquals("2.0", variable(db, "dbver"));
        assertEquals("yes", variable(db, "upgraded"));
        assertTrue(db.getMetaData().getTables(null, null, "ANYKIT_UPGRADED", null).next());
        // After a successful upgrade, no backup folder is left behind.
        assertFalse(new File(DBSqlFileMgr.getInstance().getBackupDir()).exists());
    }

    @Test
    public void failingScriptRevertsTheProjectDatabase() throws Exception {
        // Here anykit_upgraded already exists, so the last statement of 2.0 fails after 1.5, 1.10
        // and the first lines of 2.0 have run.
        String url = projectDB("broken", true);
        // ProjectDBMgr returns null when an upgrade fails.
        assertNull(ProjectDBMgr.getInstance().getDB(url));

        IDataBase db = DBManager.getInstance().getDB(url);
        assertEquals("1.0", variable(db, "dbver"));
        assertNull(variable(db, "upgraded"));
        // The missing anykit_step shows that even the scripts that succeeded (1.5, 1.10) were
        // undone, not just the failing one.
        assertFalse(db.getMetaData().getTables(null, null, "ANYKIT_STEP", null).next());
        // Closing the connection lets the file database shut down before other tests run.
        db.close();
    }

    /**
     * A project database at version 1.0; with the upgrade's table already there, the script fails.
     */
    private static String projectDB(String name, boolean withUpgradedTable) {
        // Each name gives its own database, whose files (name.*) lie in the projects folder.
        String url = HOME + File.separator + "projects" + File.separator + name;
        IDataBase db = DBManager.getInstance().getDB(url);
        // A minimal anykit_env_var that holds only dbver=1.0, which is what the upgrade reads as
        // the starting version.
        assertTrue(db.execute("create table anykit_env_var(varname VARCHAR(50) not null, "
                + "varvalue VARCHAR(50) not null, primary key (varname))"));
        assertTrue(db.execute("insert into anykit_env_var(varname, varvalue) values('dbver', '1.0')"));
        if (withUpgradedTable) {
            assertTrue(db.execute("create table anykit_upgraded (id integer)"));
        }
        // Closed so that the manager later opens the database from its files.
        db.close();
        return url;
    }

    /**
     * Returns null when there is no row for the name; the statement and result set are left open.
     */
    private static String variable(AnykitDB db, String name) throws Exception {
        PreparedStatement statement = db.getPreparedStatement("SELECT varvalue FROM anykit_env_var WHERE varname = ?");
        statement.setString(1, name);
        ResultSet rs = db.getQueryPsmtResult(statement);
        return rs.next() ? rs.getString(1) : null;
    }
}
