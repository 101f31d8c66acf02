/*
 * Carries the state of a content download (status, part counters, speed, error, category) as a
 * Parcelable, so it can be passed between components. A new instance starts as RUNNING with count
 * set to Constant.PackageParts. Setters update it as parts arrive, and getMessage and
 * getTotalProgress derive display text and an overall percentage from it.
 */
package pl.norvoria.utils;

import android.os.Parcel;
import android.os.Parcelable;

import pl.norvoria.enums.DownloadStatus;

public class DownloadParcelable implements Parcelable
{
    private int
            progress,
            part,
            count;
    private String
            speed,
            error,
            category;
    private DownloadStatus status;

    public static final Parcelable.Creator<DownloadParcelable> CREATOR = new Parcelable.Creator<DownloadParcelable>()
    {
        @Override
        public DownloadParcelable createFromParcel(Parcel parcel)
        {
            return new DownloadParcelable(parcel);
        }

        @Override
        public DownloadParcelable[] newArray(int size)
        {
            return new DownloadParcelable[size];
        }
    };

    public DownloadParcelable()
    {
        this.status = DownloadStatus.RUNNING;
        this.count = Constant.PackageParts;
    }

    /**
     * Only PREPARING gets its own text; every other status, including errors, uses the downloading
     * text, with the speed appended when one is set.
     */
    public String getMessage()
    {
        if (status == DownloadStatus.PREPARING)
            return "Przygotowywanie pobierania";

        return "Pobieranie danych " + ((this.speed == null) ? "" : this.speed);
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public int getTotalProgress()
    {
        // Gives the percentage of parts finished, truncated: part 2 of 6 gives 33. Because the
        // division is in float, count 0 does not throw; it yields Integer.MAX_VALUE for a positive
        // part and 0 for part 0.
        return (int)(part * 100f / count);
    }

    public String getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Fields are written in a fixed order that the private Parcel constructor reads back exactly.
     * Status goes as its enum name and is restored with valueOf, so status must be non-null here.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(progress);
        parcel.writeInt(part);
        parcel.writeString(status.name());
        parcel.writeString(error);
        parcel.writeInt(count);
        parcel.writeString(category);
        parcel.writeString(speed);
    }

    private DownloadParcelable(Parcel parcel) {
        progress = parcel.readInt();
        part = parcel.readInt();
        status = DownloadStatus.valueOf(parcel.readString());
        error = parcel.readString();
        count = parcel.readInt();
        category = parcel.readString();
        speed = parcel.readString();
    }
}
