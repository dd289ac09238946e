/*
 * Model base whose protected constructor passes null for both ResponseBase arguments.
 */
package app.model.base;

import tech.cytetro.api.model.ResponseBase;

public class AbstractModel extends ResponseBase {

   protected AbstractModel() {
      super(null, null);
   }
}
