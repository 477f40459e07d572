/*
 * Turns a command-line argument array into a case-insensitive option table and reads typed values
 * from it. The constructor pairs each '-name' token with the token after it. The readers
 * getString, getInteger, getBoolean, getDouble and getURL all look keys up through getParameter,
 * return the caller's default when the key is absent, and report unusable text as a
 * ParameterException. getURL also resolves bare file paths against the base URL given to the
 * constructor.
 */
package dormevel.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class CommandLineProcessor
{
  /**
   * Maps lower-cased option names, without the dash, to their raw values; unnamed arguments share
   * the empty-string key, so only the last one is kept.
   */
  Hashtable cmdline_opts=new Hashtable();
  URL basepath;

  public CommandLineProcessor(URL base, String[] args)
  {
    basepath=base;
    // For example {"-Quality", "good", "page.html"} stores quality=good and ""=page.html; a
    // repeated option keeps its last value, and a trailing '-name' with nothing after it is
    // dropped.
    for (int i=0; i<args.length; i++)
    {
    if (args[i].startsWith("-")) //handle -key word
    {
      if (i+1 < args.length) //the next argument is the value
      {
        String key=args[i].substring(1);
        key=key.toLowerCase();
        String value=args[i+1];
        cmdline_opts.put(key,value);
        // Skips the value token so it is not read again as a key or as an unnamed argument.
        i++;
      }
    }
    else //handle anything else as an unnamed argument
    {
      cmdline_opts.put("",args[i]);
    }
  }
  }

  public String getString( String key, String default_value )
   throws ParameterException
  {
    // Unlike the other readers, an empty value here counts as absent and yields default_value.
    String tmp=getParameter(key);
    if (tmp != null && !tmp.equals(""))
    {
      // Only colorspace and quality are checked against fixed word lists; the check ignores case,
      // but the value comes back as given, so "Good" passes and is returned as "Good".
      if (key.equals("colorspace"))
      {
        if ((!tmp.toLowerCase().equals("colors")) && (!tmp.toLowerCase().equals("grayscale")))
        {
          throw new ParameterException(key, tmp);
        }
      }
    else if  (key.equals("quality"))
    { 
      if ((!tmp.toLowerCase().equals("excellent")) && (!tmp.toLowerCase().equals("verygood")) && (!tmp.toLowerCase().equals("good")) &&(!tmp.toLowerCase().equals("notsogood")))
      {
        throw new ParameterException(key, tmp);
      }
    }
  }
    if (tmp != null && !tmp.equals(""))
    {
      return tmp;
    }
    else
    {
      return default_value;
    }
  }

  public int getInteger( String key, int default_value)
   throws ParameterException
  {
      int result;
      // An empty value is not treated as absent: Integer.parseInt fails on it, so it ends as a
      // ParameterException.
      String tmp=getParameter(key);
      if (tmp != null)
      {
        try {
          result=Integer.parseInt(tmp);
        }
        catch (NumberFormatException ex) {
          throw new ParameterException(key, tmp);
        }
      }
      else
      {
        result=default_value;
      }
      return result;
  }

  public boolean getBoolean( String key, boolean default_value )
   throws ParameterException
  {
    boolean result;
    String tmp=getParameter(key);
    if (tmp != null)
      {
        // Accepts only true or false, in any case; anything else, such as "yes" or "1", throws.
        if ("false".equals(tmp.toLowerCase()))
          result=false;
        else if ("true".equals(tmp.toLowerCase()))
          result=true;
        else
          throw new ParameterException(key, tmp);
      }
      else
      {
        result=default_value;
      }
    return result;
  }

  public double getDouble( String key, double default_value )
   throws ParameterException
  {
      double result;
      String tmp=getParameter(key);

      if (tmp != null)
      {
        try {
          // DigitCheck lets through only digits with at most one point, so "-2", "+1" or "1e3"
          // fail before parsing; text it passes that Double cannot parse, such as "" or ".", still
          // throws NumberFormatException from valueOf and ends the same way.
          DigitCheck.check(tmp);
          result=Double.valueOf(tmp).doubleValue();
        }
        catch (NumberFormatException ex)
        {
          throw new ParameterException(key, tmp);
    }
  }
      else
      {
        result=default_value;
      }
      return result;
  }

  // Tries the value as a URL first; otherwise treats it as a file path,
  // absolute (or a Windows drive path) as is, relative against basepath.
  public URL getURL( String key, URL default_value )
   throws ParameterException
  {
      URL result;
      String tmp=getParameter(key);

      if ((tmp != null) && !tmp.equals(""))
      {
        try {
          result=new URL(tmp);
        }
        catch (java.net.MalformedURLException ex)
        {
          // True for a Windows drive path: the upper-cased first character is found in
          // GProcessor.driveletters, the second is ':', the third equals the first character of
          // GProcessor.slash, and the os.name property starts with windows.
          boolean isdosdrive=false;
          try {
              isdosdrive=((GProcessor.driveletters.indexOf(tmp.toUpperCase().charAt(0)) != -1)
                   && (tmp.charAt(1) == ':')
                   && GProcessor.slash.charAt(0) == (tmp.charAt(2))
                   && (System.getProperty("os.name").toLowerCase().startsWith("windows")));
          }
          catch (java.lang.StringIndexOutOfBoundsException e)
          {
              // Values shorter than three characters land here from charAt and are then handled as
              // ordinary paths, not drive paths.
              isdosdrive=false;
        }
          if (!isdosdrive)
          {
            // A value starting with the separator is taken as absolute and used unchanged after
            // file:.
            if (GProcessor.slash.charAt(0) == tmp.charAt(0))
            {
              try
              {
                result=new URL("file:"+tmp);
              }
              catch (java.net.MalformedURLException exx)
              {
                throw new ParameterException(key, tmp);
               }
            }
          else
          {
            try {
              // basepath's path is prepended with no separator added, so it must end in one: base
              // path /home/u/ and value pages/a.html give file:/home/u/pages/a.html.
              result=new URL("file:" + basepath.getFile() + tmp);
            }
            catch (java.net.MalformedURLException exx)
            {
              throw new ParameterException(key, tmp);
        }
      }
          }
          else
          {
            try {
              result=new URL("file:" + tmp);
            }
            catch (java.net.MalformedURLException exy)
            {
              throw new ParameterException(key, tmp);
            }
          }
    }
  }
      else
      {
        result=default_value;
      }
      return result;
    }

  private String getParameter(String key)
  {
    // Lower-cases the key so it matches the lower-cased keys the constructor stored; null means
    // the option was never given.
    return (String) cmdline_opts.get(key.toLowerCase());
  }
}
