/*
 * Holds the content of one demo page: a heading, three message strings and an int image value. The
 * constructor sets all of them and the setters can replace them later. Nothing here checks or
 * changes the values, and each getter returns exactly what was last stored.
 */
package com.DalveFen.Screens.models;

public class DemoPage {

    private String demoHeading;
    private String messageFirst;
    private String messageSecond;
    private String messageThird;
    /**
     * Kept as a plain int and passed through unchanged; this class places no range on it.
     */
    private int drawableImage;

    /**
     * Takes every field at once, so a page is complete from construction, and the setters serve
     * later edits.
     */
    public DemoPage(String demoHeading, String messageFirst, String messageSecond, String messageThird, int drawableImage) {
        this.demoHeading = demoHeading;
        this.messageFirst = messageFirst;
        this.messageSecond = messageSecond;
        this.messageThird = messageThird;
        this.drawableImage = drawableImage;
    }

    public String getDemoHeading() {
        return demoHeading;
    }

    public void setDemoHeading(String demoHeading) {
        this.demoHeading = demoHeading;
    }

    public String getMessageFirst() {
        return messageFirst;
    }

    public void setMessageFirst(String messageFirst) {
        this.messageFirst = messageFirst;
    }

    public String getMessageSecond() {
        return messageSecond;
    }

    public void setMessageSecond(String messageSecond) {
        this.messageSecond = messageSecond;
    }

    public String getMessageThird() {
        return messageThird;
    }

    public void setMessageThird(String messageThird) {
        this.messageThird = messageThird;
    }

    public int getDrawableImage() {
        return drawableImage;
    }

    public void setDrawableImage(int drawableImage) {
        this.drawableImage = drawableImage;
    }
}
