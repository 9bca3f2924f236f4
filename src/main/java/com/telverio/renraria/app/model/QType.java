/*
 * A serializable set of five strings describing a question type: its type key, display label,
 * icon, answer icon and tooltip, each with a getter and a setter.
 */
package com.telverio.renraria.app.model;

public class QType implements java.io.Serializable {

    /**
     * Every field starts null, and nothing here validates the fields or links them to one another.
     */
    private String type;
    private String display;
    private String icon;
    private String iconanswer;
    private String tooltip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconanswer() {
        return iconanswer;
    }

    public void setIconanswer(String iconanswer) {
        this.iconanswer = iconanswer;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

}
