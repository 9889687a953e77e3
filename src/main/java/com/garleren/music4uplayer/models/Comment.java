/*
 * Holds one comment's ids, text, author, date, like list string, like count and like flag, and
 * copies them to and from an Android Parcel so an equal Comment can be rebuilt elsewhere. The
 * fields pass through the parcel in one fixed order.
 */
package com.garleren.music4uplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
    public int cID;
    public int vID;
    public String comment;
    public String date;
    public String uName;

    public String listlike;
    public int numLike = 0;
    public Boolean isYourLiked;

    /**
     * Arguments come as uName then date, but the parcel holds date then uName; only the order
     * shared by writeToParcel and the Parcel constructor must stay matched.
     */
    public Comment(int cID, int vID, String comment, String uName,
                   String date, int numlike, String listlike, boolean yourLike) {

        this.cID = cID;
        this.vID = vID;
        this.comment = comment;
        this.date = date;
        this.uName = uName;
        this.listlike = listlike;
        this.numLike = numlike;
        this.isYourLiked = yourLike;
    }

    /**
     * Reads in the same order writeToParcel writes; the like flag is true only for a byte of 1,
     * and any other byte reads as false.
     */
    public Comment(Parcel in) {
        cID = in.readInt();
        vID = in.readInt();
        comment = in.readString();
        date = in.readString();
        uName = in.readString();
        listlike = in.readString();
        numLike = in.readInt();
        isYourLiked = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cID);
        dest.writeInt(vID);
        dest.writeString(comment);
        dest.writeString(date);
        dest.writeString(uName);
        dest.writeString(listlike);
        dest.writeInt(numLike);
        dest.writeByte((byte) (isYourLiked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public String toString() {
        // The comment text doubles as the object's string form.
        return this.comment;
    }
}
