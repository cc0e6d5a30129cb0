/*
 * Holds one review as a mutable bean: each setter stores its value exactly as given and each
 * getter returns it, with no checks or conversion. Fields never set keep Java defaults, so strings
 * are null, scores and date parts are zero, and open is false. Being Serializable with no
 * transient fields, a serialized review carries every field, the open flag included.
 */
package ie.telsario.android.domain.fpa.ownerreviews;

import java.io.Serializable;

/**
 * One owner's review of a vehicle, as read from the owner reviews XML. The overall rating and the
 * four scores count 100 per star. The review date is kept as day, month (1 to 12) and year.
 */
public class OwnerReview implements Serializable {

    private String title;
    private String body;
    private String derivative;
    /**
     * The overall rating is set on its own and is not derived from the four scores below. No
     * setter checks a range, so any int is kept as given.
     */
    private int overallRating;
    private int practicality;
    private int reliability;
    private int runningCost;
    private int howItDrives;
    /**
     * Thumbs up and thumbs down are two separate counts, and neither setter changes the other.
     */
    private int thumbsUp;
    private int thumbsDown;
    /**
     * Name parts and location are separate strings, and any of them stays null when never set.
     */
    private String firstName;
    private String surname;
    private String location;
    /**
     * The date is kept as three plain ints rather than a date object, so nothing checks that they
     * form a real date. A review with no date set reads 0, 0, 0.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Whether the review's row is expanded in the phone list.
     */
    private boolean open;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDerivative() {
        return derivative;
    }

    public void setDerivative(String derivative) {
        this.derivative = derivative;
    }

    public int getOverallRating() {
        return overallRating;
    }

    public void setOverallRating(int overallRating) {
        this.overallRating = overallRating;
    }

    public int getPracticality() {
        return practicality;
    }

    public void setPracticality(int practicality) {
        this.practicality = practicality;
    }

    public int getReliability() {
        return reliability;
    }

    public void setReliability(int reliability) {
        this.reliability = reliability;
    }

    public int getRunningCost() {
        return runningCost;
    }

    public void setRunningCost(int runningCost) {
        this.runningCost = runningCost;
    }

    public int getHowItDrives() {
        return howItDrives;
    }

    public void setHowItDrives(int howItDrives) {
        this.howItDrives = howItDrives;
    }

    public int getThumbsUp() {
        return thumbsUp;
    }

    public void setThumbsUp(int thumbsUp) {
        this.thumbsUp = thumbsUp;
    }

    public int getThumbsDown() {
        return thumbsDown;
    }

    public void setThumbsDown(int thumbsDown) {
        this.thumbsDown = thumbsDown;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
