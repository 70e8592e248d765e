package com.mitatix.stickfighter.event;

/**
 * Event carrying an event type.
 */
public class TypedEvent
{
  /**
   * Final, so an event's type cannot change after construction.
   */
  final private EventType type;

  public TypedEvent(EventType type)
  {
    this.type = type;
  }


  public EventType getType()
  {
    return type;
  }

}
