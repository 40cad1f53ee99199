/*
 * Names the NE type table and its columns; toString returns the SQL name, from which GlobalTable
 * builds the table's create statement.
 */
package com.huawei.anykit.db.global;

public enum TableNEType {
    TABLE_NAME_NETYPE("anykit_TableDomain"), // NetType table name
    DOMAIN("domain"), // Domain field
    NETYPE("NEtype"), // NetType field
    NMSNETYPE("NMSNEType"), // NmsNetType field
    NMSNETYPEID("NMSNETypeID"),
    FEATUREDOMAIN("FeatureDomain"),
    PLATFORM_TYPE_ID("PlatformTypeID");

    private String name;

    private TableNEType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
