/*
 * Holds one node of a tree of resource categories: an id, a name, an icon string, an int flag and
 * a list of child nodes of the same type, passable between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, and the
 * child list is rebuilt element by element through CREATOR, so nesting of any depth survives the
 * round trip. Equality and hashing look only at id, name and icon.
 */
package com.valvifen.android.common.persist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cc.zuv.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceType implements Parcelable {

	public static final Parcelable.Creator<ResourceType> CREATOR = new Parcelable.Creator<ResourceType>() {
		@Override
		public ResourceType[] newArray(int size) {
			return new ResourceType[size];
		}

		@Override
		public ResourceType createFromParcel(Parcel in) {
			return new ResourceType(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes must match the reads in the Parcel constructor exactly;
		// reordering or adding a field on one side only shifts every later value.
		out.writeString(id);
		out.writeString(typeName);
		out.writeString(typeIcon);
		out.writeInt(hasgrade);
		out.writeTypedList(subTypes);
	}

	private String id;
	private String typeName = "";
	private String typeIcon = "";
	private int hasgrade;
	private List<ResourceType> subTypes = new ArrayList<ResourceType>();

	public ResourceType() {
		subTypes = new ArrayList<ResourceType>();
	}

	public ResourceType(Parcel in) {
		id = in.readString();
		typeName = in.readString();
		typeIcon = in.readString();
		hasgrade = in.readInt();
		// readTypedList fills the existing list, which the field initializer has already created
		// before this body runs, so it is never null here.
		in.readTypedList(subTypes, ResourceType.CREATOR);
	}

	public ResourceType(String id, String tn, String ti, int h) {
		super();
		this.id = id;
		// A name or icon for which StringUtils reports empty or null is stored as ""; the setters
		// do no such replacement.
		this.typeName = StringUtils.IsEmpty(tn) || StringUtils.IsNull(tn) ? ""
				: tn;
		this.typeIcon = StringUtils.IsEmpty(ti) || StringUtils.IsNull(ti) ? ""
				: ti;
		this.hasgrade = h;
	}

	public ResourceType(String id, String tn, String ti, int h, List<ResourceType> s) {
		this(id,tn,ti,h);
		// The caller's list reference is stored directly and replaces the empty list the field
		// initializer created.
		this.subTypes = s;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public int getHasgrade() {
		return hasgrade;
	}

	public void setHasgrade(int hasgrade) {
		this.hasgrade = hasgrade;
	}

	public List<ResourceType> getSubTypes() {
		return subTypes;
	}

	public void setSubTypes(List<ResourceType> subTypes) {
		this.subTypes = subTypes;
	}

	@Override
	public int hashCode() {
		// Concatenation does not separate fields, so id "1" with name "2" and id "12" with empty
		// name share a hash while equals tells them apart; objects that are equal under equals
		// always hash alike.
		return (this.id + this.typeName + this.typeIcon).trim().hashCode();
	}

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof ResourceType) {
            ResourceType objResourceType = (ResourceType) o;
            // hasgrade and subTypes play no part, so two nodes with different children compare
            // equal.
            if (TextUtils.equals(objResourceType.getId(), id)
                    && TextUtils.equals(objResourceType.getTypeName(), this.typeName)
                    && TextUtils.equals(objResourceType.getTypeIcon(), this.getTypeIcon())) {
                equal = true;
            }
        }
        return equal;
    }

}
