/*
 * Stand-in for LitePal's model base class (see org.litepal.LitePal): a model's "id" field is its row.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.Tables;

public class LitePalSupport {

    /** Inserts the model (under its id when that is set) and sets its id; false when the insert fails. */
    public boolean save() {
        ContentValues values = Tables.values(this);
        long id = Tables.getId(this);
        if (id > 0) {
            values.put("id", id);
        }
        long rowId = Tables.of(getClass()).insert(Tables.name(getClass()), null, values);
        if (rowId == -1) {
            return false;
        }
        Tables.setId(this, rowId);
        return true;
    }

    /** Writes the model's fields into the row of this id; returns the number of rows changed. */
    public int update(long id) {
        return Tables.of(getClass()).update(Tables.name(getClass()), Tables.values(this), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Updates the row of the model's id when there is one, else saves the model. */
    public boolean saveOrUpdate() {
        long id = Tables.getId(this);
        return (id > 0 && update(id) > 0) || save();
    }
}
