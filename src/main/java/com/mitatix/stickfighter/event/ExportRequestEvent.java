package com.mitatix.stickfighter.event;

/**
 * Event without payload, posted by the import dialog's open button.
 */
public class ExportRequestEvent
{
  /**
   * This event carries no payload; its class alone is the signal.
   */
  public ExportRequestEvent()
  {
    // Nothing to store here
  }

}
