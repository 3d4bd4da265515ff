/*
 * Holds one camera's identity, credentials and capability flags, and carries part of them between
 * Android components as a Parcelable. Only the serial, validation code, name, three capability
 * flags and camera number are written to and read from a Parcel; the other fields come back with
 * Java defaults. Several setters share a field: setSerial and setUid overwrite the same value, as
 * do setVerificationCode and setValidationCode.
 */
package com.welvera.camera.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device class is used to store information about the current Device and its capabilities.
 */
public class HikDevice implements Parcelable
{

    /**
     * Android uses this creator to rebuild instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<HikDevice> CREATOR =
        new Parcelable.Creator<HikDevice>()
        {
            @Override
            public HikDevice createFromParcel(Parcel in)
            {
                return new HikDevice(in);
            }

            @Override
            public HikDevice[] newArray(int size)
            {
                return new HikDevice[size];
            }
        };
    private int id;
    private String uid;
    private String validationCode;
    private String username;
    private String password;
    private String name;
    private String refCode;
    private String camType;
    private boolean isPtzCamera;
    private boolean hasPrivacyMask;
    private boolean hasTaskSupport;
    private boolean hasTalkSupport;
    private int cameraNumber;
    private int index;

    public HikDevice()
    {
        // do nothing
    }

    /**
     * Reads must follow writeToParcel exactly in order and type, because reordering either side
     * misassigns every later field.
     */
    protected HikDevice(Parcel in)
    {
        uid = in.readString();
        validationCode = in.readString();
        name = in.readString();
        // Booleans are sent as a byte, 1 for true and 0 for false, so any non-zero byte reads as
        // true.
        isPtzCamera = in.readByte() != 0;
        hasPrivacyMask = in.readByte() != 0;
        hasTaskSupport = in.readByte() != 0;
        cameraNumber = in.readInt();
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(validationCode);
        dest.writeString(name);
        dest.writeByte((byte) (isPtzCamera ? 1 : 0));
        dest.writeByte((byte) (hasPrivacyMask ? 1 : 0));
        dest.writeByte((byte) (hasTaskSupport ? 1 : 0));
        // Adding a field here also needs a matching read at the same position in the Parcel
        // constructor.
        dest.writeInt(cameraNumber);
    }

    public String getSerial()
    {
        return uid;
    }

    /**
     * This writes the same field as setUid, so the last call of either one wins.
     */
    public void setSerial(String serial)
    {
        this.uid = serial;
    }

    public String getValidationCode()
    {
        return validationCode;
    }

    /**
     * Writes validationCode, the same field that setValidationCode writes.
     */
    public void setVerificationCode(String verificationCode)
    {
        this.validationCode = verificationCode;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the primitive flag boxed, so the result is never null.
     */
    public Boolean getPtzCamera()
    {
        return isPtzCamera;
    }

    /**
     * The Boolean is unboxed into a primitive, so passing null throws NullPointerException; the
     * same holds for the other Boolean setters.
     */
    public void setPtzCamera(Boolean ptzCamera)
    {
        isPtzCamera = ptzCamera;
    }

    public Boolean getHasPrivacyMask()
    {
        return hasPrivacyMask;
    }

    public void setHasPrivacyMask(Boolean hasPrivacyMask)
    {
        this.hasPrivacyMask = hasPrivacyMask;
    }

    public Boolean getHasTaskSupport()
    {
        return hasTaskSupport;
    }

    public void setHasTaskSupport(Boolean hasTaskSupport)
    {
        this.hasTaskSupport = hasTaskSupport;
    }

    public Boolean getHasTalkSupport()
    {
        return hasTalkSupport;
    }

    public int getCameraNum()
    {
        return cameraNumber;
    }

    public void setCameraNum(int cameraNum)
    {
        this.cameraNumber = cameraNum;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public void setValidationCode(String validationCode)
    {
        this.validationCode = validationCode;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getIndex()
    {
        return index;
    }

    public String getCamType()
    {
        return camType;
    }

    public void setCamType(String camType)
    {
        this.camType = camType;
    }

    public String getRefCode()
    {
        return refCode;
    }

    public void setRefCode(String refCode)
    {
        this.refCode = refCode;
    }
}
