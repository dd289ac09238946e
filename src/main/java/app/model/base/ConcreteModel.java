package app.model.base;

/**
 * getLabel is final, so subclasses cannot replace its throwing body.
 */
public class ConcreteModel extends AbstractModel {

   // Always throws a NullPointerException.
   public final String getLabel() {
      throw null;
   }
}
