/*
 * Keeps a per-device sequence counter for each TField. A clock row ties a device id to a field. A
 * device's counter is created the first time the field changes and incremented on later changes.
 * Clocks for a field can be listed across all devices or deleted together.
 */
package com.jalvino.android.bmp.db.tables;

import app.core.SharedData;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.Operation;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
@Table(name = "clocks_20151223", id = "_id")
public class TClock extends Model {
    @Column(name = "device_id")
    public String deviceId;
    @Column(name = "sequence")
    public int sequence;
    @Column(name = "field", index = true)
    public TField field;


    public TClock() {
        super();
    }

    /**
     * A clock created during synchronization starts at 0 and one created by a local change starts
     * at 1, so only local edits count as a first change.
     */
    static void createClock(TField field, boolean fromSynchronization) {
        TClock clock = new TClock();
        clock.deviceId = SharedData.getDeviceId();
        clock.sequence = (fromSynchronization) ? 0 : 1;
        clock.field = field;
        clock.save();
    }


    /**
     * Updates only this device's clock; clocks from other devices for the same field are
     * untouched. On an existing clock, fromSynchronization is ignored and the sequence simply goes
     * up by one, for example from 1 to 2.
     */
    public static void updateClock(TField field, boolean fromSynchronization) {
        TClock myClock = getMyClock(field);
        if (myClock != null) {
            myClock.sequence++;
            myClock.save();
        } else {
            createClock(field, fromSynchronization);
        }
    }

    /**
     * Returns the clocks of every device for the field, not just this one.
     */
    public static List<TClock> get(TField field) {
        return new Select().from(TClock.class).where(Operation.eq("field", field.getId())).execute();
    }

    private static TClock getMyClock(TField field) {
        // The device id is quoted as an SQL string literal; the field id is a number and goes into
        // the clause unquoted.
        return new Select().from(TClock.class).where(Operation.eq("field", field.getId())).and(Operation.eq("device_id", DatabaseUtils.sqlEscapeString(SharedData.getDeviceId()))).executeSingle();
    }

    public static void remove(TField field) {
        // Removes the clocks of all devices for the field.
        new Delete().from(TClock.class).where(Operation.eq("field", field.getId())).execute();
    }
}
