/*
 * Holds a user master record and passes it between Android components as a Parcelable.
 * Single-character flags and short numbers are widened to int for the Parcel and narrowed back
 * when read. The boolean delete flag travels as one byte. writeToParcel and the Parcel constructor
 * must keep the same field order, because reading is by position. CouponUserDetail writes one of
 * these inside its own Parcel using writeParcelable.
 */
package jp.co.norvania.app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MstUserDetail implements Parcelable {
	private long mstUserId;
	
	private long companyId;
	
	/**
	 * The type and the three permission flags are each one char, not a string.
	 */
	private char mstUserType;
	
	private short gender;
	
	private short age;
	
	private short area;
	
	private char pushPermissionFlag;
	
	private char gpsPermissionFlag;
	
	private char bluetoothPermissionFlag;
	
	private boolean deleteFlag;
	
	private long createUserId;
	
	private String createDate;
	
	private long updateUserId;
	
	private String updateDate;

    public MstUserDetail(){}
	/**
	 * Reads in exactly the order writeToParcel writes. A mismatch shifts every field after it.
	 */
	protected MstUserDetail(Parcel in) {
		mstUserId = in.readLong();
		companyId = in.readLong();
		// Each cast undoes a widening done in writeToParcel. A char always fits in an int, so '1'
		// becomes 49 and comes back as '1'. A short keeps its sign: -1 becomes -1 and back.
		mstUserType = (char)in.readInt();
		gender = (short)in.readInt();
		age = (short)in.readInt();
		area = (short)in.readInt();
		pushPermissionFlag = (char)in.readInt();
		gpsPermissionFlag = (char)in.readInt();
		bluetoothPermissionFlag = (char)in.readInt();
		// Any nonzero byte reads as true. writeToParcel only ever writes 0x01 or 0x00.
		deleteFlag = in.readByte() != 0;
		createUserId = in.readLong();
		createDate = in.readString();
		updateUserId = in.readLong();
		updateDate = in.readString();
	}

	/**
	 * Android finds this static field by name to rebuild objects and arrays, for example when
	 * CouponUserDetail calls readParcelable.
	 */
	public static final Creator<MstUserDetail> CREATOR = new Creator<MstUserDetail>() {
		@Override
		public MstUserDetail createFromParcel(Parcel in) {
			return new MstUserDetail(in);
		}

		@Override
		public MstUserDetail[] newArray(int size) {
			return new MstUserDetail[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns no special flags, since none of the fields is a file descriptor.
		return 0;
	}

	public short getAge() {
		return age;
	}

	public short getArea() {
		return area;
	}

	public char getBluetoothPermissionFlag() {
		return bluetoothPermissionFlag;
	}

	public long getCompanyId() {
		return companyId;
	}

	public String getCreateDate(){
		return createDate;
	}
	
	public long getCreateUserId() {
		return createUserId;
	}

	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	public short getGender() {
		return gender;
	}

	public char getGpsPermissionFlag() {
		return gpsPermissionFlag;
	}

	public long getMstUserId() {
		return mstUserId;
	}

	public char getMstUserType() {
		return mstUserType;
	}

	public char getPushPermissionFlag() {
		return pushPermissionFlag;
	}

	public String getUpdateDate() {
		return updateDate;
	}
	
	public long getUpdateUserId() {
		return updateUserId;
	}

	public void setAge(short age) {
		this.age = age;
	}

	public void setArea(short area) {
		this.area = area;
	}

	public void setBluetoothPermissionFlag(char bluetoothPermissionFlag) {
		this.bluetoothPermissionFlag = bluetoothPermissionFlag;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setGender(short gender) {
		this.gender = gender;
	}

	public void setGpsPermissionFlag(char gpsPermissionFlag) {
		this.gpsPermissionFlag = gpsPermissionFlag;
	}

	public void setMstUserId(long mstUserId) {
		this.mstUserId = mstUserId;
	}

	public void setMstUserType(char mstUserType) {
		this.mstUserType = mstUserType;
	}

	public void setPushPermissionFlag(char pushPermissionFlag) {
		this.pushPermissionFlag = pushPermissionFlag;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUserId(long updateUserId) {
		this.updateUserId = updateUserId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mstUserId);
		dest.writeLong(companyId);

		// Parcel has no writer for char or short, so these fields go out as ints. The explicit
		// cast here and the implicit widening on the next lines do the same thing.
		dest.writeInt((int)mstUserType);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeInt(area);
		dest.writeInt(pushPermissionFlag);
		dest.writeInt(gpsPermissionFlag);
		dest.writeInt(bluetoothPermissionFlag);

		// Must stay one byte, because the constructor reads it with readByte.
		dest.writeByte((byte) (deleteFlag ? 0x01 : 0x00));
		dest.writeLong(createUserId);
		// writeString accepts null, and readString returns it as null, so unset dates round-trip.
		dest.writeString(createDate);
		dest.writeLong(updateUserId);
		dest.writeString(updateDate);
	}
}
