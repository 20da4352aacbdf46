package com.dorvilia.mahjongg.game.persistors;

/**
 * Exception thrown by the layout manager to indicate any error situations encountered.
 */
public class PileLayoutException extends Exception {

  /**
   * Constructors for Exception class inherited from super.
   */
  public PileLayoutException() {
    super ();
  }
  
  /**
   * None of these constructors adds fields, so message and cause come only from what Exception
   * stores.
   */
  public PileLayoutException(String message) {
    super(message);
  }
  
  public PileLayoutException(Throwable cause) {
    super(cause);
  }
  
  public PileLayoutException(String message, Throwable cause) {
    super(message, cause);
  }

}
