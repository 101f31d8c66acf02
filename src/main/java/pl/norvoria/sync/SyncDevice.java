/*
 * Gson-mapped date span held for one device type, with a separate span for test dates; keys match
 * the capitalized JSON names.
 */
package pl.norvoria.sync;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.norvoria.enums.DeviceType;

public class SyncDevice {
    @SerializedName("Device")
    public DeviceType device;
    @SerializedName("MinDate")
    public Date minDate;
    @SerializedName("MaxDate")
    public Date maxDate;
    @SerializedName("MinTestDate")
    public Date minTestDate;
    @SerializedName("MaxTestDate")
    public Date maxTestDate;
}
