/*
 * A Valva is a node in a tree that can be passed between Android components as a Parcelable. Each
 * node points to its parent through the valva field. The constructors each fill a different subset
 * of fields: top-level nodes set valvulaId and valvula, while child nodes set attrValvula and
 * often situacaoAttrId or an AttrLine. Every public constructor makes title equal to the valvula
 * or attrValvula it sets. Parceling writes all fields in one fixed order and recurses up the
 * parent chain.
 */
package timo.ecocloud.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class Valva implements Parcelable {
    public int valvulaId;
    public String valvula;

    public int attrValvulaId;
    public String attrValvula;

    public int situacaoAttrId;
    public String situacaoAttr;

    public String fraseLaudo;
    public String fraseId;

    public boolean selected;
    public float valorValva;
    public String undValva;
    /**
     * Parent node. It is null for nodes built by the first two constructors, which is where any
     * walk up the chain stops.
     */
    public Valva valva;
    public AttrLine attrLine;

    public String title;
    public String subTitle;
    public boolean isSubtitlable;
    public boolean isAllLevel;

    /**
     * Top-level node that carries AttrLine flags; valvulaId stays 0.
     */
    public Valva(String title, AttrLine attrLine) {
        this.title = title;
        this.valvula = title;
        this.attrLine = attrLine;
    }

    public Valva(int valvulaId, String title) {
        this.valvulaId = valvulaId;
        this.title = title;
        this.valvula = title;
    }

    /**
     * Child node that records attrValvulaId; situacaoAttrId stays 0 and attrLine stays null.
     */
    public Valva(Valva valva, String title, int attrValvulaId) {
        this.valva = valva;
        this.title = title;
        this.attrValvula = title;
        this.attrValvulaId = attrValvulaId;
    }

    /**
     * Delegates with fraseLaudo null, so subTitle is null and isSubtitlable is false.
     */
    public Valva(Valva valva, int situacaoAttrId, String attrValvula, AttrLine attrLine) {
        this(valva, situacaoAttrId, attrValvula, null, attrLine, false);
    }

    public Valva(Valva valva, int situacaoAttrId, String title) {
        this.valva = valva;
        this.situacaoAttrId = situacaoAttrId;
        this.title = title;
        this.attrValvula = title;
    }

    public Valva(Valva valva, int situacaoAttrId, String attrValvula, boolean isSubtitlable) {
        this(valva, situacaoAttrId, attrValvula, null, null, isSubtitlable);
    }

    public Valva(Valva valva, String title) {
        this.valva = valva;
        this.title = title;
        this.attrValvula = title;
    }

    public Valva(Valva valva, int situacaoAttrId, String attrValvula, String fraseLaudo, boolean isSubtitlable) {
        this(valva, situacaoAttrId, attrValvula, fraseLaudo, null, isSubtitlable);
    }

    /**
     * The 209, 220 and 230 overloads all end up here. subTitle copies fraseLaudo, so a subtitle
     * exists only when a fraseLaudo is given. Example: new Valva(p, 3, "X", "f", true) yields
     * title "X", subTitle "f" and attrLine null.
     */
    public Valva(Valva valva, int situacaoAttrId, String attrValvula, String fraseLaudo, AttrLine attrLine, boolean isSubtitlable) {
        this.valva = valva;
        this.situacaoAttrId = situacaoAttrId;
        this.attrValvula = attrValvula;
        this.fraseLaudo = fraseLaudo;
        this.attrLine = attrLine;
        this.title = this.attrValvula;
        this.subTitle = this.fraseLaudo;
        this.isSubtitlable = isSubtitlable;
    }

    /**
     * Sets isAllLevel, which no other public constructor sets.
     */
    public Valva(Valva valva, int situacaoAttrId, String title, boolean isSubtitlable, boolean isAllLevel) {
        this.valva = valva;
        this.situacaoAttrId = situacaoAttrId;
        this.title = title;
        this.attrValvula = this.title;
        this.isSubtitlable = isSubtitlable;
        this.isAllLevel = isAllLevel;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read. Each boolean is one byte, and
     * any nonzero byte means true.
     */
    protected Valva(Parcel in) {
        this.valvulaId = in.readInt();
        this.valvula = in.readString();
        this.attrValvulaId = in.readInt();
        this.attrValvula = in.readString();
        this.situacaoAttrId = in.readInt();
        this.situacaoAttr = in.readString();
        this.fraseLaudo = in.readString();
        this.fraseId = in.readString();
        this.selected  = in.readByte() != 0;
        this.valorValva = in.readFloat();
        this.undValva = in.readString();
        // Rebuilds the parent recursively; readParcelable returns null when null was written,
        // which ends the chain. The class loader lets the framework locate each type's CREATOR.
        this.valva = in.readParcelable(Valva.class.getClassLoader());
        this.attrLine = in.readParcelable(AttrLine.class.getClassLoader());
        this.title = in.readString();
        this.subTitle = in.readString();
        this.isSubtitlable  = in.readByte() != 0;
        this.isAllLevel  = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.valvulaId);
        dest.writeString(this.valvula);
        dest.writeInt(this.attrValvulaId);
        dest.writeString(this.attrValvula);
        dest.writeInt(this.situacaoAttrId);
        dest.writeString(this.situacaoAttr);
        dest.writeString(this.fraseLaudo);
        dest.writeString(this.fraseId);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeFloat(this.valorValva);
        dest.writeString(this.undValva);
        // Writes the whole ancestor chain inline, so a deep node's parcel grows with its depth.
        // Nodes that shared one parent and were unparceled separately each get their own new
        // parent object.
        dest.writeParcelable(this.valva, flags);
        dest.writeParcelable(this.attrLine, flags);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeByte((byte) (this.isSubtitlable ? 1 : 0));
        dest.writeByte((byte) (this.isAllLevel ? 1 : 0));
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires a public static field named exactly CREATOR; the framework
     * finds it by reflection.
     */
    public static final Creator<Valva> CREATOR = new Creator<Valva>() {
        @Override
        public Valva createFromParcel(Parcel in) {
            return new Valva(in);
        }

        @Override
        public Valva[] newArray(int size) {
            return new Valva[size];
        }
    };

    /**
     * Prints the parent recursively, so a deep node's string includes every ancestor.
     */
    @Override
    public String toString() {
        return "Valva{" +
                "valvulaId=" + valvulaId +
                ", valvula='" + valvula + '\'' +
                ", attrValvulaId=" + attrValvulaId +
                ", attrValvula='" + attrValvula + '\'' +
                ", situacaoAttrId=" + situacaoAttrId +
                ", situacaoAttr='" + situacaoAttr + '\'' +
                ", fraseLaudo='" + fraseLaudo + '\'' +
                ", fraseId='" + fraseId + '\'' +
                ", selected=" + selected +
                ", valorValva=" + valorValva +
                ", undValva='" + undValva + '\'' +
                ", valva=" + valva +
                ", attrLine=" + attrLine +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", isSubtitlable=" + isSubtitlable +
                ", isAllLevel=" + isAllLevel +
                '}';
    }

    /**
     * Four independent boolean flags, parceled as one byte each in declaration order.
     */
    public static class AttrLine implements Parcelable {
        public boolean isSwitchable;
        public boolean isEditextable;
        public boolean isAddable;
        public boolean isPopupable;

        /**
         * Defaults isPopupable to false.
         */
        public AttrLine(boolean isSwitchable, boolean isEditextable, boolean isAddable) {
            this(isSwitchable, isEditextable, isAddable, false);
        }

        public AttrLine(boolean isSwitchable, boolean isEditextable, boolean isAddable, boolean isPopupable) {
            this.isSwitchable = isSwitchable;
            this.isEditextable = isEditextable;
            this.isAddable = isAddable;
            this.isPopupable = isPopupable;
        }

        protected AttrLine(Parcel in) {
            this.isSwitchable = in.readByte() != 0;
            this.isEditextable = in.readByte() != 0;
            this.isAddable = in.readByte() != 0;
            this.isPopupable = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.isSwitchable ? 1 : 0));
            dest.writeByte((byte) (this.isEditextable ? 1 : 0));
            dest.writeByte((byte) (this.isAddable ? 1 : 0));
            dest.writeByte((byte) (this.isPopupable ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AttrLine> CREATOR = new Creator<AttrLine>() {
            @Override
            public AttrLine createFromParcel(Parcel in) {
                return new AttrLine(in);
            }

            @Override
            public AttrLine[] newArray(int size) {
                return new AttrLine[size];
            }
        };
    }
}
