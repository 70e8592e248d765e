package com.mitatix.stickfighter.event;

/**
 * Holds a path, a name and an active flag.
 */
public class BackupInfo
{
  /**
   * Read-only view: these fields are exposed through getters only.
   */
  private String path;
  private String name;
  private boolean active;

  public String getPath()
  {
    return path;
  }


  public String getName()
  {
    return name;
  }
  
  
  public boolean isActive()
  {
    return active;
  }



}
