/*
 * Holds the SQL names of the script template table and its config table as two enums, each
 * constant's toString giving the name from which GlobalTable builds its statements.
 */
package com.huawei.anykit.db.global;

public class ScriptTplDBEnvironment {
    public enum TableScriptTpl {
        /**
         * FIELD_TEMPLATE_DEFULT maps to the column named default.
         */
        TABLE_NAME("anykit_TableScriptTemplate"), FIELD_TEMPLATE_ID("template_id"), FIELD_TEMPLATE_NAME("template_name"), FIELD_TEMPLATE_DEFULT(
                "default"), FIELD_TEMPLATE_DESCRIPTION("description"), FIELD_TEMPLATE_DOMAIN("domain");

        private String name;

        private TableScriptTpl(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum TableTplCfg {
        /**
         * FIELD_COLUMN is not a column but five parameter placeholders, one for each column that
         * createTemplateCfgTable creates.
         */
        TABLE_NAME("anykit_TableTemplateCfg"), FIELD_TEMPLATE_ID("template_id"), FIELD_INSPECT_ID("inspect_id"), FIELD_PRODUCTPATH(
                "productpath"), FIELD_PARAMETER("parameter"), FIELD_PRODUCTPATHCONTAIN("containproductpath"), FIELD_COLUMN(
                        "?,?,?,?,?");

        private String name;

        private TableTplCfg(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
