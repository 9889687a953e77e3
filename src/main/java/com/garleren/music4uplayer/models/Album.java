/*
 * Holds one album's id, name, description, photo link, follow count and like flag, and copies them
 * to and from an Android Parcel so an equal Album can be rebuilt elsewhere. Fields go through the
 * parcel in one fixed order. The thumb bitmap is never written, so a rebuilt Album starts with no
 * thumb.
 */
package com.garleren.music4uplayer.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    public int aID;
    public String aName;
    public String aDesc;
    public String aLinkPhoto;
    public int aNumFollow = 0;
    public Boolean isYourLiked;

    public Bitmap thumb;

    public Album(int ID, String name, String desc, String linkPhoto, int NumFollow, boolean YourLiked) {
        this.aID = ID;
        this.aName = name;
        this.aDesc = desc;
        this.aLinkPhoto = linkPhoto;
        this.aNumFollow = NumFollow;
        this.isYourLiked = YourLiked;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either method must
     * be mirrored in the other, or values land in the wrong fields.
     */
    public Album(Parcel in) {
        aID = in.readInt();
        aName = in.readString();
        aDesc = in.readString();
        aLinkPhoto = in.readString();
        aNumFollow = in.readInt();
        // Only a byte of 1 becomes true; 0 or any other byte reads as false.
        isYourLiked = in.readByte() == 1;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getName() {
        return aName;
    }

    public void setName(String name) {
        this.aName = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(aID);
        parcel.writeString(aName);
        parcel.writeString(aDesc);
        parcel.writeString(aLinkPhoto);
        parcel.writeInt(aNumFollow);
        parcel.writeByte((byte) (isYourLiked ? 1 : 0));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return this.aName;
    }
}
