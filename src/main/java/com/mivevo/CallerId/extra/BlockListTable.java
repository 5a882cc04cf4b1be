package com.mivevo.CallerId.extra;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * ORMLite maps this class to the BlockList table; BlockHelper queries the phnNumber column by name.
 */
@DatabaseTable(tableName = "BlockList")
public class BlockListTable {

    /**
     * Assigned by the database on insert, so it stays 0 on an object that has not been saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "phnNumber")
    public String phnNumber;

    @DatabaseField(columnName = "createdOn")
    public Date createdOn;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public BlockListTable() {

    }

    public void setPhnNumber(String phnNumber) {
        this.phnNumber = phnNumber;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }
}
