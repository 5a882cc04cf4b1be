/*
 * Maps one row of the ORMLite table UserImages: a database-generated integer id, the image as a
 * byte-array column and a creation timestamp. The empty constructor is the no-argument one ORMLite
 * needs to build objects for rows it reads.
 */
package com.mivevo.CallerId.extra;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "UserImages")
public class UserImageTable {

    @DatabaseField(columnName = "imageId", generatedId = true)
    private int imageId;

    @DatabaseField(columnName = "image", dataType = DataType.BYTE_ARRAY)
    public byte[] image;

    /**
     * Defaults to construction time, so a row saved without setCreatedOn records when the object
     * was built, not when it was inserted.
     */
    @DatabaseField(columnName = "createdOn")
    public Date createdOn = new Date();

    public UserImageTable() {

    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public byte[] getImage() {
        return image;
    }

    public int getImageId() {
        return imageId;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
