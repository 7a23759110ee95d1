/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of named fields. */
public class ETuple implements Serializable {
  private final List<EField> fields = new ArrayList<>();

  public void addField(EField field) {
    fields.add(field);
  }

  /** The field of that name, or null. */
  public EField getField(String name) {
    for (EField f : fields)
      if (f.getName().equals(name))
        return f;
    return null;
  }
}
