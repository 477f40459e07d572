/*
 * Throws NumberFormatException for any string that is not a run of ASCII digits with at most one
 * decimal point; the empty string and a lone point both pass.
 */
package dormevel.wizard;

/**
 * This class provide check for double value.
 */
public class DigitCheck {
  static String digits="1234567890";
  public static void check(String test) throws NumberFormatException {
    boolean point=false;
    char c;
    if (test == null) {
      throw new NumberFormatException();
    }
    for (int i=0;i<test.length();i++) {
      c = test.charAt(i);
      if (digits.indexOf(c) == -1) {
        if (c != '.' || point)
          throw new NumberFormatException();
        point=true;
      }
    }
  }
}
