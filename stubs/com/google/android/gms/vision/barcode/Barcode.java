/*
 * Stand-in for Play services' Vision API (com.google.android.gms.vision), which needs Google Play
 * services on the device: only the members this app calls, written from its callers.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A barcode found in a frame: its value and where it lies.
 */
public class Barcode implements Parcelable {
    /**
     * This stub holds only the raw value and the box; the real class also carries the format,
     * displayValue and corner points.
     */
    public String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        boundingBox.writeToParcel(dest, flags);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in.readString(), Rect.CREATOR.createFromParcel(in));
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
