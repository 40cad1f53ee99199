/*
 * Builds the global database schema on a given IDataBase: the script template table, its config
 * table with a cascading foreign key, the four multihop and environment tables, the NE type table,
 * and a row recording the schema version. initTable stores the database in the singleton's
 * dataBase field, and every init step reads that field, so the steps run only through initTable
 * and in its order. Three steps probe a table with SELECT and create it only when no result set
 * comes back; the others run their statements without probing. Exceptions in the probing steps are
 * logged and do not stop the later steps.
 */
package com.huawei.anykit.db.global;

import com.huawei.anykit.db.DBSqlFileMgr;
import com.huawei.anykit.db.IDataBase;
import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database initializing class, only table creation processing
 */
public class GlobalTable {

    /**
     * Has no IF NOT EXISTS clause, so on a database that already holds this table the statement
     * fails and initMultihopPathTables stops there.
     */
    private static final String ANYKIT_MULTIHOP_PATH = "create table anykit_multihop_path "
            + "(ID integer , name char(255), mode char(20),conn_dev_cmd char(255), msg varchar, proxy_type CHAR(255))";

    private static final String ANYKIT_MANUAL_MH_INFO =
            "create table anykit_manual_mh_info (ID integer, multihop_ID integer, cmd char(255), msg varchar)";

    private static final String ANYKIT_AUTO_MULTIHOP_INFO =
            "create table anykit_auto_mh_info (ID integer, multihop_ID integer, ip char(50), port integer, protocol char(50), "
            + "username char(50), pwd char(50), cmd char(255), super_password char(50))";

    /**
     * varname is the primary key, so a second dbver row for the same name is rejected.
     */
    private static final String ANYKIT_ENV_VAR = "create table anykit_env_var("
            + "varname VARCHAR(50) not null," + "varvalue VARCHAR(50) not null,"
            + "primary key (varname))";

    /**
     * Built once at class load from the newest version DBSqlFileMgr knows for global, the same id
     * as GlobalDB.DB_ID; e.g. a newest version of 3 gives values('dbver', '3').
     */
    private static final String INSERT_DB_VERSION = "insert into anykit_env_var(varname, varvalue) values('"
            + "dbver" + "', " + "'" + DBSqlFileMgr.getInstance().getNewestVersion("global") + "')";

    /**
     * Eagerly created singleton, so every caller of initTable shares the dataBase field.
     */
    private static GlobalTable globalTable = new GlobalTable();

    /**
     * Create four tables
     */
    private String[] sqlTable = {
        ANYKIT_MULTIHOP_PATH,
        ANYKIT_MANUAL_MH_INFO,
        ANYKIT_AUTO_MULTIHOP_INFO,
        ANYKIT_ENV_VAR
    };

    /**
     * anykit_env_var is also the last entry of sqlTable, so its create statement can run twice
     * within one initTable call; the second one fails and the insert runs all the same.
     */
    private String[] sqlEnvVarTable = new String[] { ANYKIT_ENV_VAR, INSERT_DB_VERSION };

    /**
     * Set by initTable and read by every init step; stays null until initTable is given a non-null
     * database.
     */
    private IDataBase dataBase;

    private GlobalTable() {
        // Prevent
    }

    /**
     * Get GlobalTable instance
     * 
     * @return GlobalTable
     */
    public static GlobalTable getInstance() {
        return globalTable;
    }

    public void initTable(IDataBase globalDB) {
        // A null database leaves the schema untouched and dataBase unchanged.
        if (null == globalDB) {
            return;
        }

        this.dataBase = globalDB;
        // The template table has to exist before the config table step, because that step's ALTER
        // TABLE adds a foreign key that references the template table.
        initTemplateTable();
        initTemplateCfgTable();

        // Runs after the template steps, so an early stop in the multihop loop cannot skip them.
        initMultihopPathTables();

        initNETypeTable();

        initEnvVarTable();

    }

    private void initEnvVarTable() {
        // Runs every statement in order: the create fails where initMultihopPathTables has
        // already made the table, and the version row is inserted all the same.
        for (String sql : sqlEnvVarTable) {
            dataBase.execute(sql);
        }
    }

    private void initNETypeTable() {
        ResultSet rs = null;

        try {
            // A null result set is taken to mean the table is missing; any result set leaves the
            // table as it is.
            String sql = String.format("SELECT %s from %s", "*", TableNEType.TABLE_NAME_NETYPE);
            rs = dataBase.getSelectResult(sql);
            if (rs == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(TableNEType.DOMAIN);
                sb.append(" char(10) , ");
                sb.append(TableNEType.NETYPE);
                sb.append(" char(50), ");
                sb.append(TableNEType.NMSNETYPE);
                sb.append(" char(50), ");
                sb.append(TableNEType.NMSNETYPEID);
                sb.append(" int");

                // Gives create cached table anykit_TableDomain (domain char(10) , NEtype char(50),
                // NMSNEType char(50), NMSNETypeID int); the FEATUREDOMAIN and PLATFORM_TYPE_ID
                // names are not among the columns.
                sql = String.format("create cached table %s (%s)", TableNEType.TABLE_NAME_NETYPE, sb.toString());
                dataBase.execute(sql);
            }
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        } finally {
            // The probe result set is closed even when the create threw; a close error is only
            // logged.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
    }

    /**
     * Creates the multihop path, manual multihop info, auto multihop info
     * and environment variable tables
     */
    private void initMultihopPathTables() {
        for (String sql : sqlTable) {
            // Stops at the first statement that reports false, so if anykit_multihop_path already
            // exists, none of the three later tables is attempted.
            if (!dataBase.execute(sql)) {
                return;
            }
        }
    }

    private void initTemplateTable() {
        ResultSet rs = null;

        try {
            String sql =
                    String.format("SELECT %s from %s", "*", ScriptTplDBEnvironment.TableScriptTpl.TABLE_NAME.toString());
            rs = dataBase.getSelectResult(sql);
            if (rs == null) {
                sql = createTemplateTable();
                dataBase.execute(sql);
            }
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
    }

    private void initTemplateCfgTable() {
        ResultSet rs = null;

        try {
            String sql = String.format("SELECT %s from %s", "*", ScriptTplDBEnvironment.TableTplCfg.TABLE_NAME
                    .toString());
            rs = dataBase.getSelectResult(sql);
            if (rs == null) {
                // The config table and its foreign key are made only together, so an existing
                // config table is never altered again.
                sql = createTemplateCfgTable();
                dataBase.execute(sql);
                sql = getTableRelation();
                // Needs the template table from initTemplateTable; if that create failed, this
                // ALTER has no table to reference.
                dataBase.execute(sql);
            }
        } catch (Exception e) {
            LogManager.recordLog(LogType.error, e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    LogManager.recordLog(LogType.error, e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the CREATE statement for the template table: id char(50) primary key, name
     * char(255), default flag char(50), description char(500), domain char(50).
     */
    private String createTemplateTable() {

        String sql;
        StringBuilder sb = new StringBuilder();
        sb.append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_ID.toString());
        sb.append(" char(50) primary key , ");
        sb.append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_NAME.toString());
        sb.append(" char(255) , ");
        sb.append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_DEFULT.toString());
        sb.append(" char(50) , ");
        sb.append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_DESCRIPTION.toString());
        sb.append(" char(500) , ");
        sb.append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_DOMAIN.toString());
        sb.append(" char(50)");

        // e.g. create cached table anykit_TableScriptTemplate (template_id char(50) primary key ,
        // template_name char(255) , ...).
        sql =
                String
                        .format("create cached table %s (%s)", ScriptTplDBEnvironment.TableScriptTpl.TABLE_NAME
                                .toString(), sb.toString());
        return sql;

    }

    /**
     * Builds the CREATE statement for the config table: template_id char(50), inspect_id char(50),
     * productpath char(255), parameter char(255) and containproductpath integer, with no primary
     * key, so one template id can appear in many rows.
     */
    private String createTemplateCfgTable() {

        String sql;
        StringBuilder sb = new StringBuilder();
        sb.append(ScriptTplDBEnvironment.TableTplCfg.FIELD_TEMPLATE_ID.toString());
        sb.append(" char(50) , ");
        sb.append(ScriptTplDBEnvironment.TableTplCfg.FIELD_INSPECT_ID.toString());
        sb.append(" char(50) , ");
        sb.append(ScriptTplDBEnvironment.TableTplCfg.FIELD_PRODUCTPATH.toString());
        sb.append(" char(255) , ");
        sb.append(ScriptTplDBEnvironment.TableTplCfg.FIELD_PARAMETER.toString());
        sb.append(" char(255) , ");
        sb.append(ScriptTplDBEnvironment.TableTplCfg.FIELD_PRODUCTPATHCONTAIN.toString());
        sb.append(" integer");

        sql =
                String.format("create cached table %s (%s)", ScriptTplDBEnvironment.TableTplCfg.TABLE_NAME.toString(),
                        sb.toString());
        return sql;

    }

    /**
     * Links template_id in the config table to template_id, the key of the template table, so that
     * deleting or changing a template cascades to its config rows. The constraint name is ELATION.
     */
    private String getTableRelation() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(ScriptTplDBEnvironment.TableTplCfg.TABLE_NAME.toString());
        sb.append(" ADD CONSTRAINT ").append("ELATION");
        sb.append(" FOREIGN KEY (").append(ScriptTplDBEnvironment.TableTplCfg.FIELD_TEMPLATE_ID.toString());
        sb.append(") REFERENCES ").append(ScriptTplDBEnvironment.TableScriptTpl.TABLE_NAME.toString());
        sb.append(" (").append(ScriptTplDBEnvironment.TableScriptTpl.FIELD_TEMPLATE_ID.toString());
        sb.append(") ON DELETE CASCADE ON UPDATE CASCADE");
        return sb.toString();
    }

}
