/*
 * Holds one resource record as a mutable bean that can move between Android components inside a
 * Parcel. The record has ids, titles, URLs, counters, favorite state and a list of pictures.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types, and CREATOR sends every unparcel through that constructor. PicItem is its own
 * Parcelable so the pics list can be written element by element. Equality and hashing look only at
 * id, so records with equal ids collide in sets and maps even if every other field differs.
 */
package com.valvifen.android.resource.persist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ResourceItem implements Parcelable {
	private int id;
	private String topLevel;
	private String otherLevel;
	private String imgUrl;
	private String title;
	private long time;
	private int readedNum;
	private int favoriteNum;
	private boolean isFavorite;
	private String webUrl;
	private String formate;
	private int favoriteId;

	private int flowerId;

	private String content;
	private String shareUrl;

	/**
	 * Starts as an empty list because the Parcel constructor fills this list in place with
	 * readList. The full constructor or setPics can replace it with any list, including null.
	 */
	private List<PicItem> pics = new ArrayList<PicItem>();
	private int showstyle;
	private int doctype;
	private String type;
	private String redirect;

	public static class PicItem implements Parcelable {
		private String picfile;
		private String brief;

		public PicItem() {
		}

		public PicItem(String picfile, String brief) {
			this.picfile = picfile;
			this.brief = brief;
		}

		public String getPicfile() {
			return picfile;
		}

		public void setPicfile(String picfile) {
			this.picfile = picfile;
		}

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(picfile);
			out.writeString(brief);
		}

		public static final Parcelable.Creator<PicItem> CREATOR = new Parcelable.Creator<PicItem>() {
			public PicItem[] newArray(int size) {
				return new PicItem[size];
			}

			public PicItem createFromParcel(Parcel in) {
				// Java evaluates arguments left to right, so the first readString becomes picfile
				// and the second becomes brief, matching writeToParcel.
				return new PicItem(in.readString(), in.readString());
			}
		};

	}

	public ResourceItem() {
	}

	/**
	 * The pics reference is assigned as given, so the caller's list and this record share the same
	 * list object afterwards.
	 */
	public ResourceItem(int id, String topLevel, String otherLevel,
			String imgUrl, String title, long time, int readedNum,
			int favoriteNum, boolean isFavorite, String webUrl, String formate,
			int favoriteId, int flowerId, String content, String shareUrl,
			List<PicItem> pics, int showstyle, int doctype, String type,
			String redirect) {
		super();
		this.id = id;
		this.topLevel = topLevel;
		this.otherLevel = otherLevel;
		this.imgUrl = imgUrl;
		this.title = title;
		this.time = time;
		this.readedNum = readedNum;
		this.favoriteNum = favoriteNum;
		this.isFavorite = isFavorite;
		this.webUrl = webUrl;
		this.formate = formate;
		this.favoriteId = favoriteId;
		this.flowerId = flowerId;
		this.content = content;
		this.shareUrl = shareUrl;
		this.pics = pics;
		this.showstyle = showstyle;
		this.doctype = doctype;
		this.type = type;
		this.redirect = redirect;
	}

	/**
	 * Reads each field in exactly the order and type used by writeToParcel. A field added to one
	 * method must be added at the same position in the other, or every later value is read from
	 * the wrong place.
	 */
	public ResourceItem(Parcel in) {
		id = in.readInt();
		topLevel = in.readString();
		otherLevel = in.readString();
		imgUrl = in.readString();
		title = in.readString();
		time = in.readLong();
		readedNum = in.readInt();
		favoriteNum = in.readInt();
		// Pairs with the 1/0 byte written below, so only a byte of 1 restores true and any other
		// value reads as false.
		isFavorite = in.readByte() == 1;
		webUrl = in.readString();
		formate = in.readString();
		favoriteId = in.readInt();
		flowerId = in.readInt();
		content = in.readString();
		shareUrl = in.readString();
		// Appends to the list created by the field initializer. The PicItem class loader lets the
		// Parcel find PicItem.CREATOR for each element that writeList recorded.
		in.readList(this.pics, PicItem.class.getClassLoader());
		showstyle = in.readInt();
		doctype = in.readInt();
		type = in.readString();
		redirect = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(topLevel);
		out.writeString(otherLevel);
		out.writeString(imgUrl);
		out.writeString(title);
		out.writeLong(time);
		out.writeInt(readedNum);
		out.writeInt(favoriteNum);
		// A boolean is stored as one byte, 1 for true and 0 for false, to match the readByte check
		// in the Parcel constructor.
		out.writeByte((byte) (isFavorite ? 1 : 0));
		out.writeString(webUrl);
		out.writeString(formate);
		out.writeInt(favoriteId);
		out.writeInt(flowerId);
		out.writeString(content);
		out.writeString(shareUrl);
		// Writes each element with its class so readList can rebuild PicItem objects through their
		// own CREATOR.
		out.writeList(pics);
		out.writeInt(showstyle);
		out.writeInt(doctype);
		out.writeString(type);
		out.writeString(redirect);
	}

	public static final Parcelable.Creator<ResourceItem> CREATOR = new Parcelable.Creator<ResourceItem>() {
		public ResourceItem[] newArray(int size) {
			return new ResourceItem[size];
		}

		public ResourceItem createFromParcel(Parcel in) {
			return new ResourceItem(in);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(String topLevel) {
		this.topLevel = topLevel;
	}

	public String getOtherLevel() {
		return otherLevel;
	}

	public void setOtherLevel(String otherLevel) {
		this.otherLevel = otherLevel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getReadedNum() {
		return readedNum;
	}

	public void setReadedNum(int readedNum) {
		this.readedNum = readedNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getFormate() {
		return formate;
	}

	public void setFormate(String formate) {
		this.formate = formate;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	public int getFlowerId() {
		return flowerId;
	}

	public void setFlowerId(int flowerId) {
		this.flowerId = flowerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<PicItem> getPics() {
		return pics;
	}

	public void setPics(List<PicItem> pics) {
		this.pics = pics;
	}

	public int getShowstyle() {
		return showstyle;
	}

	public void setShowstyle(int showstyle) {
		this.showstyle = showstyle;
	}

	public int getDoctype() {
		return doctype;
	}

	public void setDoctype(int doctype) {
		this.doctype = doctype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	/**
	 * Returns id so the hash agrees with equals, which also compares nothing but id.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof ResourceItem
				&& this.id == ((ResourceItem) o).id;
	}

}
