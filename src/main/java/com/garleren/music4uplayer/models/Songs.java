/*
 * Holds one song's catalogue data, counters and local download and playlist state, and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor work as a
 * pair and must write and read the same fields in the same order.
 */
package com.garleren.music4uplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Songs implements Parcelable{
	public Integer  ID=-1;
	public Integer songID=-1;
	public Integer subjectID=-1;
	public Integer numView=0;
	public Integer numLike=0;
	public Integer numComment=0;
	public Integer key_new=0;
	/**
	 * Download progress; the main constructor and update both reset it to 0, and only a parcel
	 * carries a nonzero value across.
	 */
	public Integer percent=0;
	public String  localLink="";
	public String  cCode="";
	public String  songName;
	public String  songLyrics;
	public String  songLink;
	public Boolean isDownloaded;
	public Boolean isDownloading;
	public Boolean isInPlaylist;
	public Boolean isLiked;
	
	/**
	 * Builds a song from catalogue values; download state starts false, with percent 0 and an
	 * empty local link, so a new song counts as not downloaded.
	 */
	public Songs(Integer _id, Integer _songID, Integer _subjectID,
			String _songName, String _songLyrics, String _songLink,
			Integer _numView, Integer _numLike, int _numComment,
			Integer _key_new, boolean _isInPlaylist, boolean _isLiked,
			String _cCode) {
		ID=_id;
		songID = _songID;
		subjectID = _subjectID;
		songName = _songName;
		songLyrics = _songLyrics;
		songLink = _songLink;
		numView = _numView;
		numLike = _numLike;
		numComment = _numComment;
		key_new = _key_new;
		isDownloaded = false;
		isDownloading = false;
		percent = 0;
		localLink = "";
		isInPlaylist = _isInPlaylist;
		isLiked = _isLiked;
		cCode = _cCode;
	}
	
	/**
	 * Copies every field from obj except percent, which is always reset to 0.
	 */
	public void update(Songs obj)
	{
		ID=obj.ID;
		songID = obj.songID;
		subjectID = obj.subjectID;
		songName = obj.songName;
		songLyrics = obj.songLyrics;
		songLink = obj.songLink;
		numView = obj.numView;
		numLike = obj.numLike;
		numComment = obj.numComment;
		key_new = obj.key_new;
		isDownloaded = obj.isDownloaded;
		isDownloading = obj.isDownloading;
		percent = 0;
		localLink = obj.localLink;
		isInPlaylist = obj.isInPlaylist;
		isLiked = obj.isLiked;
		cCode = obj.cCode;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	/**
	 * Returns songID as an int; the playlist adapter uses it as the row id.
	 */
	public int getSongId() {
		return songID;
	}

	public void setSongId(int songId) {
		this.songID = songId;
	}

	public String getLink() {
		return songLink;
	}

	public void setLink(String link) {
		this.songLink = link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(ID);
		parcel.writeInt(songID);
		parcel.writeInt(subjectID);
		parcel.writeString(songName);
		parcel.writeString(songLyrics);
		parcel.writeString(songLink);
		parcel.writeInt(numView);
		parcel.writeInt(numLike);
		parcel.writeInt(numComment);
		parcel.writeInt(key_new);
		// Booleans go as one byte, 1 for true and 0 for false; the reader treats only 1 as true.
		parcel.writeByte((byte) (isDownloaded?1:0));
		parcel.writeByte((byte) (isDownloading?1:0));
		parcel.writeInt(percent);
		parcel.writeString(localLink);
		parcel.writeByte((byte) (isInPlaylist?1:0));
		parcel.writeByte((byte) (isLiked?1:0));
		parcel.writeString(cCode);
	}

	public Songs(Parcel in) {
		ID=in.readInt();
		songID=in.readInt();
		subjectID=in.readInt();
		songName=in.readString();
		songLyrics=in.readString();
		songLink=in.readString();
		numView=in.readInt();
		numLike=in.readInt();
		numComment=in.readInt();
		key_new=in.readInt();
		isDownloaded=(in.readByte() == 1 ? true : false);
		isDownloading=(in.readByte() == 1 ? true : false);
		percent=in.readInt();
		localLink=in.readString();
		isInPlaylist=(in.readByte() == 1 ? true : false);
		isLiked=(in.readByte() == 1 ? true : false);
		cCode=in.readString();
	}

	/**
	 * Lets Android rebuild Songs from a parcel through the Parcel constructor and allocate typed
	 * arrays.
	 */
	public static final Parcelable.Creator<Songs> CREATOR = new Parcelable.Creator<Songs>() {
		public Songs createFromParcel(Parcel in) {
			return new Songs(in);
		}
		public Songs[] newArray(int size) {
			return new Songs[size];
		}
	};

	@Override
	public String toString() {
		return songName;
	}
}
