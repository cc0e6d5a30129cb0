/*
 * Base for tasks whose getPriority returns 0, against 1 for MediumPriorityTask and 2 for
 * LowPriorityTask; subclasses supply only run.
 */
package ie.telsario.android.service.sss.network;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.ProxyMessenger;

public abstract class HighPriorityTask extends PriorityTask {
  protected HighPriorityTask(final SystemEvent systemEvent, final ProxyMessenger proxyMessenger) {
    super(systemEvent, proxyMessenger);
  }

  @Override
  public int getPriority() {
    return PRIORITY;
  }

  @Override
  public abstract void run();

  private static final int PRIORITY = 0;
}
