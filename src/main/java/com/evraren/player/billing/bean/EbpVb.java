/*
 * Carries a virtual-currency balance that is bound from XML by Simple XML and passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must use
 * the same field order (state, expire, vb, rmb), or values land in the wrong fields. CREATOR is
 * what Android uses to rebuild instances.
 */
package com.evraren.player.billing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Virtual currency balance
 */
@Root(strict = false)
public class EbpVb implements Parcelable{
    //Status
    @Element(required = false)
    public int state;
    //Expiry time
    @Element(required = false)
    public String expire;
    //Virtual currency balance
    @Element(required = false)
    public int vb;
    //Balance in money
    @Element(required = false)
    public int rmb;

    @Override
    public String toString() {
        return "EbpVb{" +
                "state=" + state +
                ", expire='" + expire + '\'' +
                ", vb=" + vb +
                ", rmb=" + rmb +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeString(this.expire);
        dest.writeInt(this.vb);
        dest.writeInt(this.rmb);
    }

    public EbpVb() {
    }

    private EbpVb(Parcel in) {
        this.state = in.readInt();
        this.expire = in.readString();
        this.vb = in.readInt();
        this.rmb = in.readInt();
    }

    /**
     * Required by Parcelable; it rebuilds instances through the private constructor and allocates
     * typed arrays.
     */
    public static final Parcelable.Creator<EbpVb> CREATOR = new Parcelable.Creator<EbpVb>() {
        public EbpVb createFromParcel(Parcel source) {
            return new EbpVb(source);
        }

        public EbpVb[] newArray(int size) {
            return new EbpVb[size];
        }
    };
}
