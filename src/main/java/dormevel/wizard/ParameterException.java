package dormevel.wizard;

public class ParameterException extends Exception
{
 private String name;
 private String value;

 public ParameterException(String name, String value)
  {
     this.name = name;
     this.value = value;
  }

 /**
  * Builds the text from the stored pair, so name quality and value best give "best is an invalid
  * value for quality".
  */
 public String toString()
  {
   return value + " is an invalid value for " + name;
  }
}
