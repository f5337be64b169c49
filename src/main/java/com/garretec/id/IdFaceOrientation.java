/*
 * Maps native integer orientation codes to four Java constants and back, as an enum-like class.
 * Each constant carries its native code and name, and swigToEnum turns a code back into its
 * constant.
 */
package com.garretec.id;

public final class IdFaceOrientation {
  public final static IdFaceOrientation IdFaceOrientation_0 = new IdFaceOrientation("IdFaceOrientation_0");
  public final static IdFaceOrientation IdFaceOrientation_90CW = new IdFaceOrientation("IdFaceOrientation_90CW");
  public final static IdFaceOrientation IdFaceOrientation_180 = new IdFaceOrientation("IdFaceOrientation_180");
  public final static IdFaceOrientation IdFaceOrientation_270CW = new IdFaceOrientation("IdFaceOrientation_270CW");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static IdFaceOrientation swigToEnum(int swigValue) {
    // The code is tried as an array index first, so 2 returns IdFaceOrientation_180 directly. If
    // that slot holds a different code, every constant is scanned.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + IdFaceOrientation.class + " with value " + swigValue);
  }

  /**
   * Static fields initialize in textual order while swigNext still has its default 0, so the four
   * constants receive codes 0, 1, 2 and 3. The later swigNext = 0 initializer then resets the
   * counter.
   */
  private IdFaceOrientation(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets an explicit code and makes the next default-numbered constant follow it.
   */
  private IdFaceOrientation(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Gives an alias the same code as swigEnum and continues numbering after it.
   */
  private IdFaceOrientation(String swigName, IdFaceOrientation swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static IdFaceOrientation[] swigValues = { IdFaceOrientation_0, IdFaceOrientation_90CW, IdFaceOrientation_180, IdFaceOrientation_270CW };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
