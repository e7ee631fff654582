/*
 * Field annotation that records a column's name, display label, stored data type and display
 * format. It is kept at runtime so code can read it by reflection. Unset elements default to empty
 * strings, Text and None. DisplayFormatEnum travels in a Parcel as its ordinal: Currency writes 1
 * and is read back by indexing values(). Reordering or inserting constants therefore changes which
 * value existing parcels decode to.
 */
package com.albevia.fibre.dbobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DbColumnInfo {

    public enum DataTypeEnum {
        Binary,
        Boolean,
        DateTime,
        Double,
        ID,
        Integer,
        Long,
        Text
    }

    public enum DisplayFormatEnum implements Parcelable {
        None,
        Currency;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<DisplayFormatEnum> CREATOR = new Creator<DisplayFormatEnum>() {
            @Override
            public DisplayFormatEnum createFromParcel(Parcel in) {
                return DisplayFormatEnum.values()[in.readInt()];
            }

            @Override
            public DisplayFormatEnum[] newArray(int size) {
                return new DisplayFormatEnum[size];
            }
        };
    }

    String label() default "";
    String columnName() default "";
    DataTypeEnum dataType() default DataTypeEnum.Text;
    DisplayFormatEnum displayFormat() default DisplayFormatEnum.None;
}
