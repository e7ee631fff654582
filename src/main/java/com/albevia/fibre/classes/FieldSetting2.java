/*
 * Describes a field's display settings with a type tag, id, label, visibility, required flag and
 * sort position, kept in private fields behind getters and setters. Instances come from a system
 * field, from explicit values, or from JSON through Gson, which reads and writes the private
 * fields directly rather than through the setters. FieldSettings2 collects them and uses the id to
 * tell entries apart.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.fields.SystemField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class FieldSetting2 implements Serializable {

    /**
     * Standard is what the system-field constructor assigns; the explicit constructor takes either
     * value.
     */
    public enum FieldTypeEnum
    {
        Standard,
        Attribute
    }

    private static final long serialVersionUID = 1l;
    private FieldTypeEnum fieldType;
    private String id;
    private String label;
    private boolean isVisible;
    private boolean isRequired;
    private double displayIndex;

    /**
     * Leaves every field at its default (null, false, 0) for code that fills it through the
     * setters.
     */
    public FieldSetting2() {
    }

    /**
     * Copies visibility from the system field, unlike FieldSetting, which always starts visible;
     * isRequired stays false.
     */
    public FieldSetting2(SystemField systemField){
        setId(systemField.id);
        setLabel(systemField.label);
        setIsVisible(systemField.visible);
        setFieldType(FieldSetting2.FieldTypeEnum.Standard);
        setDisplayIndex(systemField.defaultOrder);
    }

    /**
     * displayIndex is not set here and keeps its default of 0.
     */
    public FieldSetting2(FieldTypeEnum fieldType, String id, String label, boolean isVisible, boolean isRequired) {
        setFieldType(fieldType);
        setId(id);
        setLabel(label);
        setIsVisible(isVisible);
        setIsRequired(isRequired);
    }

    public String serializeToJSONString() {
        Gson gson= new GsonBuilder().create();
        return gson.toJson(this);
    }

    public static FieldSetting2 deserializeFromJSONString(String jsonString) {
        Gson gson=new GsonBuilder().create();
        return gson.fromJson(jsonString, FieldSetting2.class);
    }

    public FieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean required) {
        isRequired = required;
    }

    public double getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(double displayIndex) {
        this.displayIndex = displayIndex;
    }
}
