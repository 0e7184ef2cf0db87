/*
 * Formatter that returns the canonical path of the process working directory, describes itself
 * with an info markup string, and turns an IOException into an ActionException.
 */
package RenvaVio;

import java.io.File;
import java.io.IOException;

public class CurrentDirectoryFunction implements AttributeFormatter {
  @Override
  public String getDescription() {
    return "" +
      "<rsb:info title='[rss:attr | getcwd()]' desc='Returns the current working directory.'>" +
      "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
      "<output desc='The current working directory.'/>" +
      "</rsb:info>";
  }

  @Override
  public String execute(String[] args, String[] errArgs) throws ActionException {
    try {
      // Resolving "." canonically yields an absolute path with dot segments removed.
      return new File(".").getCanonicalPath();
    }
    catch (IOException e) {
      throw new ActionException(PlatformUtils.getDisplayName(this), "Could not get current directory: " + PlatformUtils.getErrorMessage(e));
    }
  }
}
