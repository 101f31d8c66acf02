/*
 * Gson-mapped record of one answer: the question and item ids, whether it was correct, when it was
 * given, and its category and device type.
 */
package pl.norvoria.sync;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.norvoria.enums.CategoryDrive;
import pl.norvoria.enums.DeviceType;

public class SyncStats {
    /**
     * Boxed Integer, so an id absent from the JSON stays null instead of 0.
     */
    @SerializedName("Question_id")
    public Integer question_id;
    @SerializedName("Item_id")
    public Integer item_id;
    @SerializedName("IsCorrect")
    public boolean isCorrect;
    @SerializedName("Date")
    public Date date;
    @SerializedName("Category")
    public CategoryDrive category;
    @SerializedName("Device")
    public DeviceType device;
}
