package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.DbColumnInfo;

import java.io.Serializable;

/**
 * Serializable, with a no-argument constructor so the detail can also be rebuilt from JSON by
 * ListItemMapping.
 */
public class ListItemDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isUserCustomisable;
    private DbColumnInfo.DataTypeEnum dataType;
    private String expressionString;
    private String label;
    private String serverColumnName;

    public ListItemDetail() {

    }

    /**
     * The expression defaults to the server column name itself, with a Text data type.
     */
    public ListItemDetail(boolean isUserCustomisable, String label, String serverColumnName) {
        this.isUserCustomisable = isUserCustomisable;
        this.dataType = DbColumnInfo.DataTypeEnum.Text;
        this.label = label;
        this.serverColumnName = serverColumnName;
        this.expressionString = serverColumnName;
    }

    /**
     * The detail for a title, an icon or description of the list item.
     *
     * @param isUserCustomisable Indicates whether the detail can be customised by the user, or is fixed
     * @param label the label of the detail
     * @param expressionString the expression for the detail
     * @param serverColumnName the server column name of the detail
     * @param dataType the data type of the detail
     */
    public ListItemDetail(
            boolean isUserCustomisable,
            String label,
            String expressionString,
            String serverColumnName,
            DbColumnInfo.DataTypeEnum dataType) {
        this.isUserCustomisable = isUserCustomisable;
        this.dataType = dataType;
        this.label = label;
        this.serverColumnName = serverColumnName;
        this.expressionString = expressionString;
    }

    public DbColumnInfo.DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DbColumnInfo.DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getExpressionString() {
        return expressionString;
    }

    public void setExpressionString(String expressionString) {
        this.expressionString = expressionString;
    }

    public boolean isUserCustomisable() {
        return isUserCustomisable;
    }

    public void setIsUserCustomisable(boolean isUserCustomisable) {
        this.isUserCustomisable = isUserCustomisable;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getServerColumnName() {
        return serverColumnName;
    }

    public void setServerColumnName(String serverColumnName) {
        this.serverColumnName = serverColumnName;
    }
}
