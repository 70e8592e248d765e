package com.mitatix.stickfighter.event;

/**
 * Can be used to publish empty events of no particular payload.
 */
public class EmptyEvent
{
}
