/*
 * Turns TraderNotification values into system notifications through NotificationManagerCompat.
 * Every post starts from getBuilder, which sets the shared icon and timestamp, then copies the
 * notification's fields and hands the result to sendNotification under its tag with id 0. Because
 * the id is always 0, the tag alone decides which earlier notification a new post replaces and
 * which one a dismissal cancels. Grouped display posts an inbox-style summary when there are two
 * or more children, then posts each child in the same group.
 */
package ie.telsario.android.domain.adapters;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.TraderNotification;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class TraderNotifier implements Notifier {

    /**
     * Passed as the context to every builder that getBuilder creates.
     */
    private final TelsarioSearchApplication application;
    private final NotificationManagerCompat notificationManager;

    public TraderNotifier(TelsarioSearchApplication application, NotificationManagerCompat notificationManager) {
        this.application = application;
        this.notificationManager = notificationManager;
    }

    @Override
    public void doProgressNotificationWithIntent(TraderNotification tn) {
        NotificationCompat.Builder builder = getBuilder();

        builder.setContentTitle(tn.getTitle());
        builder.setContentText(tn.getText());
        builder.setContentIntent(tn.getIntent());
        builder.setPriority(tn.getPriority());

        // A maximum of 0, progress of 0 and indeterminate set to true show an animated bar with no
        // percentage.
        builder.setProgress(0, 0, true);
        builder.setAutoCancel(tn.isAutoCancel());
        builder.setTicker(tn.getTicker());

        Notification notification = builder.build();
        sendNotification(tn.getNotificationTag(), notification);
    }

    @Override
    public void doNotificationWithIntent(TraderNotification tn) {
        NotificationCompat.Builder builder = getBuilder();

        builder.setContentTitle(tn.getTitle());
        builder.setContentText(tn.getText());
        builder.setContentIntent(tn.getIntent());
        builder.setPriority(tn.getPriority());

        builder.setAutoCancel(tn.isAutoCancel());

        // A blank or null group key leaves the notification ungrouped instead of setting an empty
        // group.
        if (StringUtils.isNotBlank(tn.getGroupKey())) {
            builder.setGroup(tn.getGroupKey());
        }

        Notification notification = builder.build();
        sendNotification(tn.getNotificationTag(), notification);
    }

    @Override
    public void doExpandedNotificationWithIntent(TraderNotification tn) {
        // With two or more children a summary is posted under the parent's tag; with one or none,
        // any earlier summary under that tag is cancelled, so a lone child does not sit beside a
        // stale summary.
        if (tn.getCount() > 1) {
            sendGroupSummaryNotification(tn);
        } else {
            dismissNotification(tn.getNotificationTag());
        }

        // The count only gates the loop; the number of posts is the size of getGroupNotifications,
        // not the count.
        if (tn.getCount() > 0) {
            for (TraderNotification traderNotification : tn.getGroupNotifications()) {
                sendGroupedNotification(traderNotification);
            }
        }
    }

    /**
     * Builds the group's summary: the same group key plus the summary flag, an inbox body listing
     * child texts, and the parent's count as the badge number.
     */
    private void sendGroupSummaryNotification(TraderNotification tn) {
        NotificationCompat.Builder builder = getBuilder();

        builder.setContentTitle(tn.getTitle());
        builder.setContentText(tn.getText());
        builder.setContentIntent(tn.getIntent());
        builder.setPriority(tn.getPriority());

        builder.setGroup(tn.getGroupKey());
        builder.setGroupSummary(true);

        builder.setTicker(tn.getTicker());
        builder.setAutoCancel(tn.isAutoCancel());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Show at most the first three grouped notifications as lines
        int linesAdded = 0;
        int maxLines = 3;
        // For example, five children give three inbox lines, while setNumber still shows five.
        for (final TraderNotification traderNotification : tn.getGroupNotifications()) {
            if (linesAdded < maxLines) {
                inboxStyle.addLine(traderNotification.getText());
                linesAdded++;
            } else {
                break;
            }
        }

        inboxStyle.setBigContentTitle(tn.getBigContentTitle());
        final String summarySubject = tn.getSummaryText();
        // A null summary text is skipped, so the style carries no summary line.
        if (summarySubject != null) {
            inboxStyle.setSummaryText(summarySubject);
        }
        builder.setStyle(inboxStyle);

        builder.setNumber(tn.getCount());

        Notification notification = builder.build();
        sendNotification(tn.getNotificationTag(), notification);
    }

    /**
     * Posts one child under its own tag and group key, without the summary flag, so it joins the
     * group beneath the summary.
     */
    private void sendGroupedNotification(TraderNotification tn) {
        NotificationCompat.Builder builder = getBuilder();

        builder.setContentTitle(tn.getTitle());
        builder.setContentText(tn.getText());
        builder.setContentIntent(tn.getIntent());
        builder.setPriority(tn.getPriority());

        builder.setGroup(tn.getGroupKey());

        builder.setTicker(tn.getTicker());
        builder.setAutoCancel(tn.isAutoCancel());

        Notification notification = builder.build();
        sendNotification(tn.getNotificationTag(), notification);
    }

    /**
     * Every post goes through here with id 0, so two posts with the same tag replace each other.
     */
    private void sendNotification(String tag, Notification notification) {
        try {
            // A SecurityException from the manager is swallowed, so the post is dropped and the
            // caller gets no signal.
            notificationManager.notify(tag, 0, notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Each notification gets a fresh builder carrying the app's status icon and the current
     * wall-clock time as its timestamp.
     */
    private NotificationCompat.Builder getBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);

        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setWhen(System.currentTimeMillis());

        return builder;
    }

    @Override
    public void dismissNotification(String notificationTag) {
        // Cancels with id 0, the id every post uses, so it removes the notification posted under
        // that tag.
        notificationManager.cancel(notificationTag, 0);
    }

    @Override
    public void dismissAllNotifications() {
        // Cancels every notification the app has shown, not only those posted through this class.
        notificationManager.cancelAll();
    }
}
