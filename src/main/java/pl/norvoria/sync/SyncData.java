/*
 * Gson-mapped sync response that adds device records and answer statistics to the base service
 * result.
 */
package pl.norvoria.sync;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.norvoria.models.ServiceResult;

public class SyncData extends ServiceResult {
    @SerializedName("Device")
    public SyncDevice device;
    @SerializedName("Devices")
    public List<SyncDevice> devices;
    @SerializedName("Stats")
    public List<SyncStats> stats;
}
