package com.mivevo.CallerId.extra;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the SpeakUpKeywords table, which DatabaseHelper creates; no code reads or writes
 * its rows yet, so it holds only the generated id.
 */
@DatabaseTable(tableName = "SpeakUpKeywords")
public class SpeakUpKeywords {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public SpeakUpKeywords() {

    }
}
