package com.wellarel.commons.print.template;

/**
 * This exception is thrown when an operation is cancelled.
 */
@SuppressWarnings("serial")
public class CancelledException extends Exception {
  
  /**
   * Thrown from validation to stop work when the host cancels.
   */
  public CancelledException() {
    super();
  }
  
  public CancelledException(String message) {
    super(message);
  }
  
}
