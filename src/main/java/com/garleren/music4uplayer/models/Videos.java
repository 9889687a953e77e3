/*
 * Holds one video's server data (id, name, links, counters, like flag) together with local
 * download state, and passes it between Android components as a Parcelable. The Parcel constructor
 * reads values in exactly the order writeToParcel writes them, so the two must always change
 * together. CREATOR hands each incoming parcel to that constructor.
 */
package com.garleren.music4uplayer.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the fields written in writeToParcel survive a parcel round trip. After unparceling, thumb
 * comes back null and percent comes back 0.
 */
public class Videos implements Parcelable {
    /**
     * Download state starts empty, with not downloaded, not downloading and an empty localLink;
     * getArrVideo in the parser sets isDownloaded and localLink afterwards when it finds a
     * matching file on disk.
     */
    public Videos(Integer vID, String vName, String vLink, String vLinkPhoto, Integer vNumComment, 
    		Integer vNumLike, Integer vNumview, Integer vKeyNew, boolean isYourLiked) {
        super();
        this.vID = vID;
        this.vName = vName;
        this.vLink = vLink;
        this.vLinkPhoto = vLinkPhoto;
        this.vNumComment = vNumComment;
        this.vNumLike = vNumLike;
        this.vNumView = vNumview;
        this.vKeyNew = vKeyNew;   
        this.isYourLiked = isYourLiked;
        this.isDownloaded = false;
        this.isDownloading = false;
        this.localLink = "";
    }
    
    public String getName() {
        return vName;
    }
    public void setName(String name) {
        this.vName = name;
    }
    
    public int getId() {
        return vID;
    }
    public void setId(int sID){
        this.vID = sID;
    }

    /**
     * Reads the eight leading values, then three flag bytes where only 1 means true (any other
     * byte reads as false), then localLink, mirroring the write order byte for byte.
     */
    public Videos(Parcel in) {
        vID = in.readInt();
        vName = in.readString();
        vLink = in.readString();
        vLinkPhoto = in.readString();
        vNumComment = in.readInt();
        vNumLike = in.readInt();
        vNumView = in.readInt();
        vKeyNew = in.readInt();
        isYourLiked = in.readByte() == 1;
        isDownloaded = in.readByte() == 1;
        isDownloading = in.readByte() == 1;
        localLink = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes, 1 or 0; a new field added here needs a read at the same
     * position in the Parcel constructor or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(vID);
        dest.writeString(vName);
        dest.writeString(vLink);
        dest.writeString(vLinkPhoto);
        dest.writeInt(vNumComment);
        dest.writeInt(vNumLike);
        dest.writeInt(vNumView);
        dest.writeInt(vKeyNew);
        dest.writeByte((byte) (isYourLiked ? 1 : 0));   
        dest.writeByte((byte) (isDownloaded ? 1 : 0));   
        dest.writeByte((byte) (isDownloading ? 1 : 0));
        dest.writeString(localLink);
    }
    
    public static final Parcelable.Creator<Videos> CREATOR
            = new Parcelable.Creator<Videos>() {
        public Videos createFromParcel(Parcel in) {
            return new Videos(in);
        }

        public Videos[] newArray(int size) {
            return new Videos[size];
        }
    };

    /**
     * Only the name is returned, so anything that renders a Videos through toString shows the
     * video name.
     */
    @Override
    public String toString() {
    	return vName;
    }
    
    public Integer vID;
    public String vName;
    public String vLink;
    public String vLinkPhoto;
    public Integer vNumComment;
    public Integer vNumLike;
    public Integer vNumView;
    public Integer vKeyNew;
    public Boolean isYourLiked;
    public Bitmap thumb;
    
    // Holding values
    public Boolean isDownloaded = false;
    /**
     * isDownloading is parceled, so an in-progress flag crosses component boundaries even though
     * the progress value does not.
     */
    public Boolean isDownloading = false;
    public Integer percent = 0;
    public String localLink = "";
}
