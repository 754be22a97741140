/*
 * Holds one row of the Progress table, keyed by a text id, with chapter and section numbers, an
 * optional percentage and user text, and a sparkles flag. ProgressDaoImpl reads and writes it only
 * through these getters and setters.
 */
package com.fenvidex.learn.cryptic.crosswords.storage;

public class Progress {

    private String id;

    private int chapterId;

    private int sectionId;

    /**
     * Boxed so that a missing value maps to SQL NULL; the grouped queries average this column.
     */
    private Float percentage;

    private String userData;

    /**
     * Defaults to false, so a new object is stored as 0 rather than NULL.
     */
    private Boolean sparklesShown = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public Boolean getSparklesShown() {
        return sparklesShown;
    }

    public void setSparklesShown(Boolean sparklesShown) {
        this.sparklesShown = sparklesShown;
    }
}
