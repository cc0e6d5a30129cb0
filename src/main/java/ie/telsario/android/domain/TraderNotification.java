/*
 * Holds the data for one notification as a mutable bean: a tag fixed at construction, plus display
 * fields, priority, pending intent, auto-cancel flag and grouping fields. An instance can carry a
 * list of child notifications of the same type, and its count is read from that list, so one
 * object can stand for a group of others.
 */
package ie.telsario.android.domain;

import android.app.PendingIntent;

import java.util.List;

public class TraderNotification {

    /**
     * The only final field; with no setter, the tag stays the same for the life of the instance.
     */
    private final String notificationTag;
    private CharSequence title;
    private CharSequence text;
    private PendingIntent intent;
    /**
     * Stays 0 until setPriority is called.
     */
    private int priority;
    private String groupKey;
    private String summaryText;
    private String bigContentTitle;
    /**
     * May be null; getCount treats null the same as an empty list.
     */
    private List<TraderNotification> groupNotifications;
    /**
     * Defaults to false until set.
     */
    private boolean autoCancel;
    private CharSequence ticker;

    public TraderNotification(String notificationTag) {
        this.notificationTag = notificationTag;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public void setBigContentTitle(String bigContentTitle) {
        this.bigContentTitle = bigContentTitle;
    }

    public List<TraderNotification> getGroupNotifications() {
        return groupNotifications;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show up in
     * getCount.
     */
    public void setGroupNotifications(List<TraderNotification> groupNotifications) {
        this.groupNotifications = groupNotifications;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    /**
     * A null list gives 0 and a list of three children gives 3.
     */
    public int getCount() {
        return groupNotifications != null ? groupNotifications.size() : 0;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public CharSequence getTicker() {
        return ticker;
    }

    public void setTicker(CharSequence ticker) {
        this.ticker = ticker;
    }
}
