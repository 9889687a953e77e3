/*
 * Holds a beat video's id, name, link, thumbnail link and an optional loaded thumbnail, and passes
 * it between Android components as a Parcelable.
 */
package com.garleren.music4uplayer.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoBeat implements Parcelable{
	public Integer  vID;
	public String   vLink;
	public String   vLinkPhoto;
	public String  vName;
	/**
	 * Loaded image for the row; it is not written to the parcel, so a rebuilt object has no
	 * thumbnail and VideoBeatAdapter shows the placeholder.
	 */
	public Bitmap thumb;
	
	
	
	public VideoBeat(Integer ID, String name, String vLink, String vLinkPhoto) {
		super();
		this.vID = ID;
		this.vName = name;
		this.vLink = vLink;
		this.vLinkPhoto = vLinkPhoto;
	}

	public String getName() {
		return vName;
	}

	public void setName(String songName) {
		this.vName = songName;
	}

	public int getId() {
		return vID;
	}

	public void setId(int songId) {
		this.vID = songId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor: id, name, link, photo link.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(vID);
		parcel.writeString(vName);
		parcel.writeString(vLink);
		parcel.writeString(vLinkPhoto);
	}

	public VideoBeat(Parcel in) {
		vID=in.readInt();
		vName=in.readString();
		vLink=in.readString();
		vLinkPhoto=in.readString();
	}

	public static final Parcelable.Creator<VideoBeat> CREATOR = new Parcelable.Creator<VideoBeat>() {
		public VideoBeat createFromParcel(Parcel in) {
			return new VideoBeat(in);
		}
		public VideoBeat[] newArray(int size) {
			return new VideoBeat[size];
		}
	};

	@Override
	public String toString() {
		return vName;
	}
}
